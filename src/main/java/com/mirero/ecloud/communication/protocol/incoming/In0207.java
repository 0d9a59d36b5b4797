/*
 * Decodes the collection sync reply: a result code and the last collection time. Both go to
 * collectionSyncResponse together with the inherited transactionId.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 收藏同步应答（Out0206）；新收藏随后以In0210逐条下发
 * Body: result 4, last collection time 4.
 */
public final class In0207 extends IncomingMessage {

	private int result;
	private int lasttime;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		// transactionId is a field inherited from IncomingMessage; this class never sets it.
		messenger.collectionSyncResponse(result, lasttime, transactionId);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		System.arraycopy(body, offset, tmp, 0, tmp.length);
		// Last time is at bytes 4 to 7, right after result.
		lasttime = bytes4ToInt(tmp);
	}

}
