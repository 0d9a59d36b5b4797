/*
 * Builds the 13-byte logout request: the common header, the user id at offset 8 and the logout
 * type as one byte at offset 12.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 注销请求，无应答
 */
public class Out0023 extends OutgoingMessage {

	private final int type; // 注销类型，0：正常退出
	private final int userid; // 登录用户id

	public Out0023(int type, int userid) {
		this.type = type;
		this.userid = userid;
		this.functionNo = 23;
	}

	@Override
	public byte[] encode() {
		// header + userid + type
		length = 13;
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
		// The byte cast keeps only the low eight bits of type, so values above 255 wrap.
		content[12] = (byte) type;
		return content;
	}

}
