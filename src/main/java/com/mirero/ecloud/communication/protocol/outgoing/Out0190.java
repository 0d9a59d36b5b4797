/*
 * Builds a fixed 22-byte function-190 request. It holds the company id at 8, the user id at 12, a
 * terminal byte of 1 at 16, a zero byte at 17 and a 4-byte timestamp at 18. It takes no timestamp
 * argument; encode stamps the time itself.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0190 extends OutgoingMessage {
	private int userID;
	private int companyID;

	public Out0190(int companyID, int userID) {
		functionNo = 190;
		this.companyID = companyID;
		this.userID = userID;
	}

	@Override
	public byte[] encode() {
		length = 22;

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

		content[16] = 1;

		content[17] = 0;

		// The current time in whole seconds, cast to int, taken at the moment encode runs.
		intToBytes4((int) (System.currentTimeMillis() / 1000), temp);
		System.arraycopy(temp, 0, content, 18, 4);

		return content;
	}

}
