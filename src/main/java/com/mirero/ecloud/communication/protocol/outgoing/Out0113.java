/*
 * Encodes a 36-byte request under function number 113 with a group id, a user id and a 4-byte
 * update flag. The constructor logs its arguments to standard output before storing them.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public final class Out0113 extends OutgoingMessage {
	private final int userId;
	private final int flag;
	private final String groupId;
	
	public Out0113(int userId,String groupId, int flag) {
		System.out.println("Out0113==========>>>userId:" + userId + " groupId:" + groupId + " flag:" + flag);
		this.userId = userId;
		this.flag = flag;
		this.groupId = groupId;
		this.functionNo = 113;
	}
	
	@Override
	public byte[] encode() {
		byte[] bt = new byte[4];
		// The group id is padded into a 20-byte slot before the frame is allocated. It must be
		// non-null and at most 20 bytes, because it is copied at full length.
		byte[] tem = groupId.getBytes();
		byte[] temp = new byte[20];
		System.arraycopy(tem, 0, temp, 0,tem.length);
		
		// The 28 body bytes are group id 20 + user id 4 + flag 4, and the 8-byte header comes on
		// top.
		this.length = 28 + 8;
		this.content = new byte[length];
		
		int position = 0;
		// 写入包长
		intToBytes2(length, bt);
		System.arraycopy(bt, 0, this.content, position, 2);

		// 写入功能号
		position = position + 2;
		intToBytes2(functionNo, bt);
		System.arraycopy(bt, 0, this.content, position, 2);

		// 写入流水号
		position = position + 2;
		intToBytes4(transactionId, bt);
		System.arraycopy(bt, 0, this.content, position, 4);
		
		// 写入群id
		position = position + 4;
		System.arraycopy(temp, 0, this.content, position, 20);

		// 写入用户id
		position = position + 20;
		intToBytes4(userId, bt);
		System.arraycopy(bt, 0, this.content, position, 4);
		
		// 写入 更新标记
		position = position + 4;
		intToBytes4(flag, bt);
		System.arraycopy(bt, 0, this.content, position, 4);
		return content;
	}
}
