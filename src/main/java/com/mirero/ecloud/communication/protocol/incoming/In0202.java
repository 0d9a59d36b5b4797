/*
 * Decodes a full contact-list update notice of timestamp, company id and one type byte, and passes
 * the three to onEntireUpdate.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 通讯录全量更新通知；客户端全量更新完成后以Out0193回复
 * Body: timestamp 4, company id 4, type 1.
 */
public final class In0202 extends IncomingMessage {

	private int timestamp;
	private int companyid;
	private int type;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onEntireUpdate(timestamp, companyid, type);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		timestamp = bytes4ToInt(tmp);
		offset += tmp.length;

		System.arraycopy(body, offset, tmp, 0, tmp.length);
		companyid = bytes4ToInt(tmp);
		offset += tmp.length;

		// Type is the single byte at offset 8, read as signed; later bytes are ignored.
		type = body[offset];
	}

}
