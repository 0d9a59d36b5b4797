/*
 * Builds the login request body: the common 8-byte header, a terminal byte, a 20-byte version
 * slot, then the username and the password, each preceded by a one-byte length. A running position
 * walks the variable-length part, so each later field's offset depends on the bytes written before
 * it.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 登录请求（以'e'报文加密发送），服务器以In0022应答
 */
public class Out0021 extends OutgoingMessage {

	private final String username; // 登录名
	private final String password; // 密码
	private final String version; // 客户端版本号

	public Out0021(String username, String password, String version) {
		this.username = username;
		this.password = password;
		this.version = version;
		this.functionNo = 21;
	}

	@Override
	public byte[] encode() {
		// header + terminal(1) + version(20) + username length(1) + username + password length(1)
		// + password
		byte[] versionBuf = version.getBytes();
		byte[] usernameBuf = username.getBytes();
		byte[] passwordBuf = password.getBytes();
		int userLen = Math.min(usernameBuf.length, 255);
		// Both lengths are capped at 255 to fit their count bytes. With a 5-byte username and an
		// 8-byte password, length is 8 + 1 + 20 + 1 + 5 + 1 + 8 = 44, the password count sits at
		// offset 35 and the password fills 36 to 43.
		int pwdLen = Math.min(passwordBuf.length, 255);
		length = 8 + 1 + 20 + 1 + userLen + 1 + pwdLen;
		content = new byte[length];

		byte[] fieldBuf = new byte[4];
		intToBytes2(length, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 0, 2);
		intToBytes2(functionNo, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 2, 2);
		intToBytes4(transactionId, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 4, 4);
		int position = 8;
		content[position] = 1;// c_terminal 1:Android
		position++;
		// The version slot always advances a full 20 bytes and is zero-padded when the version is
		// shorter.
		System.arraycopy(versionBuf, 0, content, position, Math.min(versionBuf.length, 20));
		position += 20;
		content[position] = (byte) userLen;
		position++;
		System.arraycopy(usernameBuf, 0, content, position, userLen);
		position += userLen;
		content[position] = (byte) pwdLen;
		position++;
		System.arraycopy(passwordBuf, 0, content, position, pwdLen);
		return content;
	}

}
