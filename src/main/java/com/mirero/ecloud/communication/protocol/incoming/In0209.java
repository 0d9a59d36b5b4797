/*
 * Decodes the collection change reply: a 4-byte result and the one-byte operate type. Both go to
 * collectionModResponse with the inherited transactionId.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 收藏修改应答（Out0208）
 * Body: result 4, operate type 1 (the request's type: 1 add, 2 modify, 3 delete).
 */
public final class In0209 extends IncomingMessage {

	private int result;
	private int type;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.collectionModResponse(result, type, transactionId);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		byte[] tmp = new byte[4];
		System.arraycopy(body, 0, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		// Type is the single signed byte at fixed offset 4, right after result.
		type = body[4];
	}

}
