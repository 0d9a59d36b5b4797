/*
 * Encodes a 33-byte group control frame (function 87) holding a user id, a group id and one fixed
 * option byte. The constructor stores the ids; encode writes the common header, then the user id
 * at 8 and the group id bytes from 12. This class also reports that it supports a transaction id.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 批量发送群控制消息
 * 
 */
public class Out0087 extends OutgoingMessage {

	private final int userid; //1 接收群控制的用户id
	private final String groupid; //1 本地群组id

	public Out0087(int userid, String groupid) {
		this.userid = userid;
		this.groupid = groupid;
		this.functionNo = 87;
	}

	@Override
	public byte[] encode() {
		// header+userid+groupid+option
		length = 8 + 4 + 20 + 1;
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
		// The group id bytes start at 12 in a 20-byte slot ending at 31; a shorter id leaves the
		// rest zero from the new array.
		System.arraycopy(groupIdBuf, 0, content, 12, groupIdBuf.length);
		// 二级创建群组
		content[32] = 2;
		return content;
	}

	@Override
	public boolean isSupportTransactionId() {
		// Returns true; the other message types in this package do not override this method.
		return true;
	}

}
