/*
 * Encodes a 28-byte request under function number 105: the 8-byte header followed by a schedule id
 * zero-padded into a 20-byte slot.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public final class Out0105 extends OutgoingMessage {
	private final String scheduleId;
	
	public Out0105(String scheduleId) {
		this.scheduleId = scheduleId;
		this.functionNo = 105;
	}

	@Override
	public byte[] encode() {
		this.length = 20 + 8;
		this.content = new byte[length];
		byte[] tmpNum = new byte[4];
		int position = 0;
		// 写入包长  当前功能号
		intToBytes2(length, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 2);
		position = position + 2;

		intToBytes2(functionNo, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 2);

		// 写入流水号
		position = position + 2;
		intToBytes4(transactionId, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		// 写入日程ID
		position = position + 4;
		byte[] temp = new byte[20];
		// scheduleId must be non-null and encode to at most 20 bytes, because it is copied at full
		// length. The fresh zeroed array pads shorter ids.
		byte[] tem = scheduleId.getBytes();
		System.arraycopy(tem, 0, temp, 0, tem.length);
		System.arraycopy(temp, 0, content, position, temp.length);
		return content;
	}

}
