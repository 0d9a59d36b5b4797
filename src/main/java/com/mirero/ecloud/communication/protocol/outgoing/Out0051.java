/*
 * Builds the group-rename request as a fixed 88-byte message: header, modifier id, a 20-byte group
 * id, a type byte that encode() sets to 0, a 51-byte name slot and the modification time at offset
 * 84.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 修改讨论组名称请求，服务器以In0052应答修改者，以In0053通知成员
 */
public class Out0051 extends OutgoingMessage {

	private final int userid; // 修改者id
	private final String groupid; // 群组id
	private final String groupname; // 新名称
	private final int moditime; // 修改时间

	public Out0051(int userid, String groupid, String groupname, int moditime) {
		this.userid = userid;
		this.groupid = groupid;
		this.groupname = groupname;
		this.moditime = moditime;
		this.functionNo = 51;
	}

	@Override
	public byte[] encode() {
		// header + userid + groupid(20) + type(1) + groupname(51) + moditime
		length = 8 + 4 + 20 + 1 + 51 + 4;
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
		System.arraycopy(groupIdBuf, 0, content, 12, Math.min(groupIdBuf.length, 20));
		// 修改类型 0：修改名称（In0053的类型字段）
		content[32] = 0;
		byte[] groupNameBuf = groupname.getBytes();
		// Copying at most 50 bytes into the slot spanning 33 to 83 leaves byte 83 zero, the same
		// rule as the creation request.
		System.arraycopy(groupNameBuf, 0, content, 33, Math.min(groupNameBuf.length, 50));
		intToBytes4(moditime, fieldBuf);
		// Offset 84 follows the name slot (33 + 51), so the time fills 84 to 87 and ends exactly
		// at the 88-byte total.
		System.arraycopy(fieldBuf, 0, content, 84, 4);
		return content;
	}

}
