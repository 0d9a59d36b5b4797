/*
 * Decodes an account-disabled notice carrying one 4-byte user id and passes it to onForbidden.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 帐号禁用通知：被禁用的用户id，为当前用户时客户端断开连接
 * Body: user id 4.
 */
public final class In0203 extends IncomingMessage {

	private int userid;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onForbidden(userid);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		byte[] tmp = new byte[4];
		System.arraycopy(body, 0, tmp, 0, tmp.length);
		// Only the first four body bytes are read.
		userid = bytes4ToInt(tmp);
	}

}
