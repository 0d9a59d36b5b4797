/*
 * Decodes a reply whose body is a single 4-byte result code and passes it to onRoamDataEditAck.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 漫游数据编辑应答（Out0177）
 * Body: result 4.
 */
public final class In0178 extends IncomingMessage {

	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onRoamDataEditAck(result);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		byte[] tmp = new byte[4];
		// Only the first four body bytes are read; anything after them is ignored.
		System.arraycopy(body, 0, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
	}

}
