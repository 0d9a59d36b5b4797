/*
 * Decodes a forced-logout notice into the user id and the login type of the other terminal, then
 * reports both to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 踢下线通知（同一帐号在别处登录）。以'k'报文不加密下发，SocketSession直接解码后分发。
 * Body: user id 4, login type 1 (the terminal that logged in).
 */
public final class In0107 extends IncomingMessage {

	private int userid;
	private int logintype;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUserRelogin(userid, logintype);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		byte[] tmp = new byte[4];
		System.arraycopy(body, 0, tmp, 0, tmp.length);
		userid = bytes4ToInt(tmp);
		// The login type is the single byte right after the 4-byte id, so the body must hold at
		// least 5 bytes.
		logintype = body[4];
	}

}
