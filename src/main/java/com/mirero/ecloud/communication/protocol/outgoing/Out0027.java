/*
 * Builds the 12-byte heartbeat request: the common 8-byte header of length, function number 27 and
 * transactionId, followed by the four-byte user id at offset 8, with content rebuilt on each
 * encode() call.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 心跳请求，服务器以In0028应答
 */
public class Out0027 extends OutgoingMessage {

	private final int userid; // 登录用户id

	public Out0027(int userid) {
		this.userid = userid;
		this.functionNo = 27;
	}

	@Override
	public byte[] encode() {
		// header + userid
		length = 12;
		content = new byte[length];

		byte[] fieldBuf = new byte[4];
		intToBytes2(length, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 0, 2);
		intToBytes2(functionNo, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 2, 2);
		intToBytes4(transactionId, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 4, 4);
		intToBytes4(userid, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 8, 4);
		return content;
	}

}
