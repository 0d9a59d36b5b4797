/*
 * Decodes the acknowledgement for a sent chat message, a 4-byte result followed by an 8-byte
 * message id, and reports both to onChatMessageSent.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

public final class In0062 extends IncomingMessage {
	private int result;
	private long messageid;

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onChatMessageSent(result, messageid);
	}

	@Override
    public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		
		offset += tmp.length;
		tmp = new byte[8];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		// The id spans body bytes 4 to 11 and is converted by ByteBufferUtils; the log line
		// records it together with the result.
		messageid = ByteBufferUtils.bytes8ToLong(tmp);
		Log.i("In0062", String.format("收到发送应答messageid=%s, result=%d", messageid, result));
	}

}
