/*
 * Builds the profile-change request: header, user id, a one-byte change type, then the new value
 * preceded by a one-byte length. The getters expose the type and text, and isSupportTransactionId
 * reports true for this message.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 修改个人资料请求，服务器以In0030应答（回带同一消息序列号）
 */
public class Out0029 extends OutgoingMessage {

	private final int userid; // 登录用户id
	private final int type; // 修改类型
	private final String message; // 修改内容

	public Out0029(int userid, int type, String message) {
		this.userid = userid;
		this.type = type;
		this.message = message;
		this.functionNo = 29;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public byte[] encode() {
		// header + userid + type(1) + value length(1) + value
		byte[] valueBuf = message.getBytes();
		// The value is capped at 255 bytes to fit its count byte at offset 13; a 10-byte value
		// gives length 8 + 4 + 1 + 1 + 10 = 24.
		int valueLen = Math.min(valueBuf.length, 255);
		length = 8 + 4 + 1 + 1 + valueLen;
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
		content[12] = (byte) type;
		content[13] = (byte) valueLen;
		System.arraycopy(valueBuf, 0, content, 14, valueLen);
		return content;
	}

	@Override
	public boolean isSupportTransactionId() {
		return true;
	}

}
