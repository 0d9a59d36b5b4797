/*
 * Builds the add-or-remove-members request: header, modifier id, a 20-byte group id, a type byte
 * and the modification time, then a two-byte count and four bytes per changed member. The type is
 * copied unchanged as one byte, and the member ids follow in array order.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 讨论组添加或删除成员请求，服务器以In0058应答修改者，以In0059通知成员
 */
public class Out0057 extends OutgoingMessage {

	private final int userid; // 修改者id
	private final String groupid; // 群组id
	private final int type; // 修改类型，In0058/In0059原样带回
	private final int moditime; // 修改时间
	private final int[] users; // 变动的成员id

	public Out0057(int userid, String groupid, int type, int moditime, int[] users) {
		this.userid = userid;
		this.groupid = groupid;
		this.type = type;
		this.moditime = moditime;
		this.users = users;
		this.functionNo = 57;
	}

	@Override
	public byte[] encode() {
		// header + userid + groupid(20) + type(1) + moditime + count(2) + users
		length = 8 + 4 + 20 + 1 + 4 + 2 + 4 * users.length;
		// Two changed members give 8 + 4 + 20 + 1 + 4 + 2 + 8 = 47 bytes; a null users array
		// throws on the length computation above.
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
		content[32] = (byte) type;
		intToBytes4(moditime, fieldBuf);
		// The type byte at 32 pushes moditime to 33 to 36, so the count lands at 37 and the ids
		// begin at 39.
		System.arraycopy(fieldBuf, 0, content, 33, 4);
		intToBytes2(users.length, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 37, 2);
		int position = 39;
		for (int i = 0; i < users.length; i++) {
			intToBytes4(users[i], fieldBuf);
			System.arraycopy(fieldBuf, 0, content, position, 4);
			position += 4;
		}
		return content;
	}

}
