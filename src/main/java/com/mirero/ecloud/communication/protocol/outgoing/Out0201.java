package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0201 extends OutgoingMessage {
	private int userID;
	private int timeStamp;
	private int companyID;

	public Out0201(int companyID, int userID, int timeStamp) {
		functionNo = 201;
		this.userID = userID;
		this.timeStamp = timeStamp;
		this.companyID = companyID;
	}

	@Override
	public byte[] encode() {
		// 21 = 4 length/function bytes + 1 zero byte + four 4-byte fields.
		length = 21;
		content = new byte[length];
		byte[] temp = new byte[4];
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, 0, 2);// len

		intToBytes2(functionNo, temp);
		System.arraycopy(temp, 0, content, 2, 2);// function

		// Byte 4 stays zero and a constant serial of 1 takes bytes 5-8 instead of transactionId.
		// As a result company id, user id and timestamp start at 9, 13 and 17, filling the 21
		// bytes exactly.
		int s_num = 1;
		intToBytes4(s_num, temp);
		System.arraycopy(temp, 0, content, 5, 4);// serial

		intToBytes4(companyID, temp);
		System.arraycopy(temp, 0, content, 9, 4);// company id

		intToBytes4(userID, temp);
		System.arraycopy(temp, 0, content, 13, 4);// user id

		intToBytes4(timeStamp, temp);
		System.arraycopy(temp, 0, content, 17, 4);// timestamp
		return content;
	}

}
