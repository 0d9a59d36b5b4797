/*
 * Builds a schedule request under function number 102. After the 8-byte header come a fixed
 * 418-byte body and then 4 bytes for each invited user. The constructor captures the invitee array
 * and its length. encode() writes each field in a fixed order at a fixed offset and pads text
 * fields with zeros to their slot size.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public final class Out0102 extends OutgoingMessage {

	private final int creator_id;
	private String schedule_id = "";
	private String schedule_title;
	private String schedule_content;
	private String groupid;
	private int starttime;
	private int endtime;
	private int type;
	private int operType;
	private int[] users;
	private int user_num;

	/**
	 * 创建日程
	 *
	 * @param creator_id
	 * @param schedule_id
	 * @param schedule_title
	 * @param schedule_content
	 * @param groupid
	 * @param starttime
	 * @param endtime
	 * @param type
	 * @param operType
	 * @param users
	 */
	public Out0102(int creator_id, String schedule_id, String schedule_title, String schedule_content, String groupid, int starttime, int endtime, int type, int operType, int[] users) {
		super();
		this.functionNo = 102;
		this.creator_id = creator_id;
		this.schedule_id = schedule_id;
		this.schedule_title = schedule_title;
		this.schedule_content = schedule_content;
		this.groupid = groupid;
		this.starttime = starttime;
		this.endtime = endtime;
		this.type = type;
		this.operType = operType;
		this.users = users;
		// users must be non-null. Its length is written as a 2-byte count and also sets the size
		// of the id list at the end of the frame.
		this.user_num = users.length;
	}

	@Override
	public boolean isSupportTransactionId() {
		return true;
	}

	@Override
	public byte[] encode() {
		// 418 = creator 4 + schedule id 20 + title 61 + content 301 + group id 20 + start 4 + end
		// 4 + type 1 + operType 1 + count 2. With three invitees the frame is 418 + 12 + 8 = 438
		// bytes.
		this.length = 418 + user_num * 4 + 8;
		this.content = new byte[length];
		byte[] tmpNum = new byte[4];
		int position = 0;
		int i = 0;
		byte[] temp;
		byte[] tem;

		// 写入包长
		intToBytes2(length, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 2);

		// 写入功能号
		position = position + 2;
		intToBytes2(functionNo, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 2);

		// 写入流水号
		position = position + 2;
		intToBytes4(transactionId, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		// 写入日程创建人ID
		position = position + 4;
		intToBytes4(creator_id, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		// 写入日程ID
		position = position + 4;
		temp = new byte[20];
		tem = schedule_id.getBytes();
		// Unlike the title and the content, the schedule id is copied at full length into its
		// 20-byte slot, so it must encode to at most 20 bytes. Shorter ids keep the zero padding
		// of the fresh array.
		System.arraycopy(tem, 0, temp, 0, tem.length);
		System.arraycopy(temp, 0, content, position, temp.length);

		// 写入日程标题
		position = position + 20;
		temp = new byte[61];
		tem = schedule_title.getBytes();
		// Math.min cuts a title longer than 61 bytes so it stays inside its slot. The cut falls on
		// a byte boundary, so it can split a multi-byte character.
		System.arraycopy(tem, 0, temp, 0, Math.min(tem.length, temp.length));
		System.arraycopy(temp, 0, content, position, temp.length);

		// 写入日程内容
		position = position + 61;
		temp = new byte[301];
		tem = schedule_content.getBytes();
		// The content follows the same truncation rule, capped at 301 bytes.
		System.arraycopy(tem, 0, temp, 0, Math.min(tem.length, temp.length));
		System.arraycopy(temp, 0, content, position, temp.length);

		// 写入群组ID
		position = position + 301;
		temp = new byte[20];
		tem = groupid.getBytes();
		// The group id follows the schedule id rule: it is copied at full length and must fit in
		// 20 bytes.
		System.arraycopy(tem, 0, temp, 0, tem.length);
		System.arraycopy(temp, 0, content, position, temp.length);

		// 写入开始时间
		position = position + 20;
		intToBytes4(starttime, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		// 写入结束时间
		position = position + 4;
		intToBytes4(endtime, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		// 写入日程类型
		position = position + 4;
		temp = new byte[1];
		temp[0]=(byte) type;
		System.arraycopy(temp, 0, content, position, 1);

		// 写入操作类型，添加日程或者修改日程
		position = position + 1;
		temp = new byte[1];
		temp[0]=(byte) operType;
		System.arraycopy(temp, 0, content, position, 1);

		// 写入被邀人数
		position = position + 1;
		intToBytes2(user_num, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 2);

		// 写入被邀人ID
		position = position + 2;
		// Invitee ids follow the count at offset 8 + 418 = 426, four bytes each, in array order.
		for (i = 0; i < user_num; i++) {
			intToBytes4(users[i], tmpNum);
			System.arraycopy(tmpNum, 0, content, position, 4);
			position = position + 4;
		}

		return content;
	}

}
