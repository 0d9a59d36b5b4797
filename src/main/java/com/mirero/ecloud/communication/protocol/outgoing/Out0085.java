/*
 * Encodes a 13-byte request (function 85) holding the user id and one fixed type byte. The
 * constructor stores the id, and encode writes it at offset 8 after the common header.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 客户端向服务器端获取“全省街道”下载路径
 * 
 */
public class Out0085 extends OutgoingMessage {
	private int mUserId;// 登录用户id。

	/**
	 * 构造方法。
	 * 
	 * @param mUserId
	 *            登录用户id。
	 */
	public Out0085(int mUserId) {
		this.mUserId = mUserId;
		this.functionNo = 85;
	}

	@Override
	public byte[] encode() {
		// 8 + 4 + 1
		// 头部字节 + 用户id + 类型
		// header + userid + type
		length = 13;
		// A new zeroed array of 13 bytes is made on each call, so every frame is built fresh.
		content = new byte[length];

		byte[] fieldBuf = new byte[4];
		intToBytes2(length, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 0, 2);
		intToBytes2(functionNo, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 2, 2);
		intToBytes4(transactionId, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 4, 4);
		intToBytes4(mUserId, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 8, 4);
		// The final type byte at offset 12 is always 1.
		content[12] = 1;
		return content;
	}

}
