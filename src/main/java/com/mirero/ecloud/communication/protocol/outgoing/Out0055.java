/*
 * Builds the 32-byte request for one group's details: the common header, the user id at offset 8
 * and the group id in a 20-byte slot at offset 12.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 获取讨论组信息请求，服务器以In0056应答
 */
public class Out0055 extends OutgoingMessage {

	private final int userid; // 登录用户id
	private final String groupid; // 群组id

	public Out0055(int userid, String groupid) {
		this.userid = userid;
		this.groupid = groupid;
		this.functionNo = 55;
	}

	@Override
	public byte[] encode() {
		// header + userid + groupid(20)
		length = 8 + 4 + 20;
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
		// Group ids longer than 20 bytes are cut; shorter ones leave the rest of the slot zero.
		System.arraycopy(groupIdBuf, 0, content, 12, Math.min(groupIdBuf.length, 20));
		return content;
	}

}
