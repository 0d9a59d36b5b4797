/*
 * Decodes a profile-edit reply holding a 4-byte big-endian result.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0029;

/**
 * 修改个人资料应答
 */
public final class In0030 extends IncomingMessage {
	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		// Relies on ECloudSession having attached the Out0029 request with the same transaction
		// id, so the messenger gets that request's type and message along with the result.
		Out0029 mOut0029 = (Out0029) getOutgoingMessage();// 获取请求
		session.getMessenger().onUserInfoEdit(result, mOut0029.getType(), mOut0029.getMessage());
	}

	@Override
	public void decode(byte[] message) {
		super.decode(message);
		byte[] value = new byte[4];
		System.arraycopy(body, 0, value, 0, value.length);
		result = bytes4ToInt(value);

	}

}
