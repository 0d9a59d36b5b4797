/*
 * Builds a fixed 21-byte function-211 request. The header is followed by the company id at 8, the
 * user id at 12, a terminal byte at 16 and the timestamp at 17. The byte sent at offset 16 is the
 * constant 1, whatever cTerminal the constructor received.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0211 extends OutgoingMessage {
	private int userID;
	private int timeStamp;
	private int cTerminal;
	private int companyID;

	public Out0211(int companyID, int userID, int cTerminal, int timeStamp) {
		functionNo = 211;
		this.userID = userID;
		this.timeStamp = timeStamp;
		this.cTerminal = cTerminal;
		this.companyID = companyID;
	}

	@Override
	public byte[] encode() {
		// 21 = 8-byte header + company id (4) + user id (4) + terminal (1) + timestamp (4).
		length = 21;
		content = new byte[length];
		byte[] temp = new byte[4];
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, 0, 2);// len

		intToBytes2(functionNo, temp);
		System.arraycopy(temp, 0, content, 2, 2);// function

		intToBytes4(transactionId, temp);
		System.arraycopy(temp, 0, content, 4, 4);// serial

		intToBytes4(companyID, temp);
		System.arraycopy(temp, 0, content, 8, 4);// company id

		intToBytes4(userID, temp);
		System.arraycopy(temp, 0, content, 12, 4);// user id

		byte c_terminal = 1;
		content[16] = c_terminal;

		intToBytes4(timeStamp, temp);
		System.arraycopy(temp, 0, content, 17, 4);// timestamp
		return content;
	}

}
