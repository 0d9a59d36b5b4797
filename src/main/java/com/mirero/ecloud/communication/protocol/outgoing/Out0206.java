/*
 * Builds a function-206 request of 25 bytes. The header is followed by the company id at 8, the
 * user id at 12, a terminal byte at 16 and the timestamp at 17. The constructor always sets the
 * terminal to 1. Encode writes nothing to bytes 21-24, so they stay zero.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0206 extends OutgoingMessage {
	private int userID;
	private int companyID;
	private int timestamps;
	private int terminal;

	public Out0206(int userID, int companyID, int timestamps) {
		functionNo = 206;
		this.userID = userID;
		this.companyID = companyID;
		this.timestamps = timestamps;
		terminal = 1;
	}

	@Override
	public byte[] encode() {
		length = 25;

		content = new byte[length];
		byte[] temp = new byte[4];
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, 0, 2);

		intToBytes2(functionNo, temp);
		System.arraycopy(temp, 0, content, 2, 2);

		intToBytes4(transactionId, temp);
		System.arraycopy(temp, 0, content, 4, 4);

		intToBytes4(companyID, temp);
		System.arraycopy(temp, 0, content, 8, 4);

		intToBytes4(userID, temp);
		System.arraycopy(temp, 0, content, 12, 4);

		byte c_terminal = (byte) terminal;
		System.arraycopy(new byte[] { c_terminal }, 0, content, 16, 1);

		intToBytes4(timestamps, temp);
		System.arraycopy(temp, 0, content, 17, 4);

		return content;
	}

}
