/*
 * Builds the unencrypted access request: an 8-byte header of length, function number and
 * transactionId, then a 20-byte version slot and a username preceded by a one-byte length. Each
 * encode() call refills the inherited length and content fields and returns content.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 接入请求（短连接，不加密）：客户端版本号和登录名，服务器以In0010应答企云服务器地址和升级信息
 */
public class Out0009 extends OutgoingMessage {

	private final String version; // 客户端版本号
	private final String username; // 登录名

	public Out0009(String version, String username) {
		this.version = version;
		this.username = username;
		this.functionNo = 9;
	}

	@Override
	public byte[] encode() {
		// header + version(20) + username length(1) + username
		byte[] versionBuf = version.getBytes();
		byte[] usernameBuf = username.getBytes();
		// Username bytes are capped at 255 so the count fits the single byte at offset 28; a
		// 5-byte name gives length 8 + 20 + 1 + 5 = 34. getBytes() uses the platform default
		// charset.
		int userLen = Math.min(usernameBuf.length, 255);
		length = 8 + 20 + 1 + userLen;
		content = new byte[length];

		byte[] fieldBuf = new byte[4];
		intToBytes2(length, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 0, 2);
		intToBytes2(functionNo, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 2, 2);
		intToBytes4(transactionId, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 4, 4);
		// A version shorter than 20 bytes leaves the rest of the slot zero, because a new array is
		// zero-filled; a longer one is cut at 20.
		System.arraycopy(versionBuf, 0, content, 8, Math.min(versionBuf.length, 20));
		content[28] = (byte) userLen;
		System.arraycopy(usernameBuf, 0, content, 29, userLen);
		return content;
	}

}
