/*
 * Decodes the reply to a schedule deletion, a result code and the schedule id, and passes both to
 * the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 删除日程应答（Out0109）
 * Body: result 4, schedule id 20.
 */
public final class In0110 extends IncomingMessage {

	private int result;
	private String scheduleid;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onDeleteSchedule(result, scheduleid);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		// A new 20-byte buffer replaces the 4-byte one; the id occupies bytes 4 to 23, so the body
		// needs 24 bytes, and trim removes its padding.
		tmp = new byte[20];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		scheduleid = (new String(tmp)).trim();
	}

}
