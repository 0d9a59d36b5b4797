/*
 * Decodes a fixed-group deletion notice from operator id at bytes 0 to 3, a 20-byte group id and a
 * 4-byte group time at byte 24, and forwards them with grouptime before groupid.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 固定组删除通知
 * Body: operator id 4, group id 20, group time 4.
 */
public final class In0141 extends IncomingMessage {

	private int operatorid;
	private String groupid;
	private int grouptime;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onFixedGroupDelete(operatorid, grouptime, groupid);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		operatorid = bytes4ToInt(tmp);
		offset += tmp.length;

		// Uses the platform default charset; trim() drops padding such as trailing zero bytes and
		// spaces.
		groupid = new String(body, offset, 20).trim();
		offset += 20;

		System.arraycopy(body, offset, tmp, 0, 4);
		// The offset is not advanced here because nothing follows group time.
		grouptime = bytes4ToInt(tmp);
	}

}
