/*
 * Builds a fixed 17-byte function-193 request with the user id at 8 and the timestamp at 12.
 * Unlike its siblings, it has no company id. It also places the terminal byte of 1 last, at offset
 * 16, after the timestamp.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0193 extends OutgoingMessage {
	private int userID;
	private int timeStamp;

	public Out0193(int userID, int timeStamp) {
		functionNo = 193;
		this.userID = userID;
		this.timeStamp = timeStamp;
	}

	@Override
	public byte[] encode() {
		length = 17;
		content = new byte[length];
		byte[] temp = new byte[4];
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, 0, 2);// len

		intToBytes2(functionNo, temp);
		System.arraycopy(temp, 0, content, 2, 2);// function

		intToBytes4(transactionId, temp);
		System.arraycopy(temp, 0, content, 4, 4);// serial

		intToBytes4(userID, temp);
		System.arraycopy(temp, 0, content, 8, 4);// user id

		intToBytes4(timeStamp, temp);
		System.arraycopy(temp, 0, content, 12, 4);// timestamp

		byte c_terminal = 1;
		content[16] = c_terminal;
		return content;
	}

}
