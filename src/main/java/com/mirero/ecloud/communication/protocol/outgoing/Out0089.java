/*
 * Encodes a 32-byte request (function 89) holding the user id and a group id. It is built like
 * function 87 but has no option byte: encode writes the common header, the user id at 8, and the
 * group id bytes from offset 12.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 客户端向服务器端请求获取“个人标签”列表
 * 
 */
public class Out0089 extends OutgoingMessage {

	private final int userid; // 登录用户id。
	private final String groupid; // 用户所在区域ID

	public Out0089(int userid, String groupid) {
		this.userid = userid;
		this.groupid = groupid;
		this.functionNo = 89;
	}

	@Override
	public byte[] encode() {
		// header+userid+groupid
		length = 8 + 4 + 20;
		// 32 = 8 header + 4 user id + 20-byte group id slot.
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
		byte[] groupIdBuf = groupid.getBytes();
		// The group id is copied at its default-charset byte length; when it is shorter than 20
		// bytes, the rest of the slot up to offset 31 stays zero.
		System.arraycopy(groupIdBuf, 0, content, 12, groupIdBuf.length);
		return content;
	}

}
