/*
 * Builds the group-creation request: header, creator id, a 20-byte id slot, a 51-byte name slot
 * and the creation time, then a two-byte member count followed by one four-byte id per member.
 * Because the fixed slots come first, every offset up to 89 is constant and only the member list
 * varies in size.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 创建讨论组请求，服务器以In0048应答创建者，以In0049通知成员
 */
public class Out0047 extends OutgoingMessage {

	private final int userid; // 创建者id
	private final String groupid; // 本地生成的群组id
	private final String groupname; // 群组名称
	private final int createtime; // 创建时间
	private final int[] users; // 成员id

	public Out0047(int userid, String groupid, String groupname, int createtime, int[] users) {
		this.userid = userid;
		this.groupid = groupid;
		this.groupname = groupname;
		this.createtime = createtime;
		this.users = users;
		this.functionNo = 47;
	}

	@Override
	public byte[] encode() {
		// header + userid + groupid(20) + groupname(51) + createtime + count(2) + users
		length = 8 + 4 + 20 + 51 + 4 + 2 + 4 * users.length;
		// Each member adds four bytes; three members give 8 + 4 + 20 + 51 + 4 + 2 + 12 = 101. A
		// null users array throws on the length computation above, before anything is written.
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
		// The group id fills offsets 12 to 31, zero-padded when shorter and cut at 20 bytes when
		// longer.
		System.arraycopy(groupIdBuf, 0, content, 12, Math.min(groupIdBuf.length, 20));
		byte[] groupNameBuf = groupname.getBytes();
		// The name slot is 51 bytes; the last one stays zero.
		System.arraycopy(groupNameBuf, 0, content, 32, Math.min(groupNameBuf.length, 50));
		intToBytes4(createtime, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 83, 4);
		intToBytes2(users.length, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 87, 2);
		// Member ids start right after the count at offset 89 and are written in array order.
		int position = 89;
		for (int i = 0; i < users.length; i++) {
			intToBytes4(users[i], fieldBuf);
			System.arraycopy(fieldBuf, 0, content, position, 4);
			position += 4;
		}
		return content;
	}

}
