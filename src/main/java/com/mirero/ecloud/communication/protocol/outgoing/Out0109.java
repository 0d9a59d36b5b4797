/*
 * Encodes a 52-byte request under function number 109 that names a schedule by its creator id,
 * schedule id and the id of the group it belongs to. After the 8-byte header the creator id takes
 * 4 bytes, and then each id is zero-padded into its own 20-byte slot.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public final class Out0109 extends OutgoingMessage {

	private final int creatorId;
	private final String scheduleId;
	private final String groupId;

	public Out0109(int creatorId,String scheduleId,String groupId) {
		this.creatorId = creatorId;
		this.scheduleId = scheduleId;
		this.groupId = groupId;
		this.functionNo= 109;
	}

	@Override
	public byte[] encode() {
		this.length = 8+4+20+20;
		this.content = new byte[length];
		byte[] tmpNum = new byte[4];
		int position = 0;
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
		
		// 写入创建者ID
		position = position + 4;
		intToBytes4(creatorId, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);
		
		// 写入日程ID
		position = position + 4;
		temp = new byte[20];
		tem = scheduleId.getBytes();
		// Both ids are copied at full length, so each must be non-null and encode to at most 20
		// bytes. Shorter ids keep the zero padding of the fresh array.
		System.arraycopy(tem, 0, temp, 0, tem.length);
		System.arraycopy(temp, 0, content, position, temp.length);
		
		// 写入日程属于的群组ID
		position = position + 20;
		temp = new byte[20];
		tem = groupId.getBytes();
		System.arraycopy(tem, 0, temp, 0, tem.length);
		System.arraycopy(temp, 0, content, position, temp.length);

		return content;
	}
}
