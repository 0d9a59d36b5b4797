/*
 * Builds the 13-byte request for one user's details: the common header, the target user id at
 * offset 8 and a one-byte type at offset 12.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 获取用户详细资料请求，服务器以In0046应答
 */
public class Out0045 extends OutgoingMessage {

	private final int userid; // 要获取资料的用户id
	private final int type; // 获取类型，In0046原样带回

	public Out0045(int userid, int type) {
		this.userid = userid;
		this.type = type;
		this.functionNo = 45;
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
