/*
 * Decodes a keep-alive reply: the first four body bytes are a big-endian result, which
 * messageReceived passes to the messenger's onAlive.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

public final class In0028 extends IncomingMessage {
	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onAlive(result);
	}

	@Override
	public void decode(byte[] message) {
		super.decode(message);

		byte[] value = new byte[4];
		System.arraycopy(body, 0, value, 0, value.length);
		result = bytes4ToInt(value);

	}

}
