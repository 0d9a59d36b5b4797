/*
 * Builds a function-182 request that carries a pull type and a list of ids. This layout differs
 * from its siblings. The company id comes first at 8, the terminal byte 1 sits at 12, the user id
 * at 13 and the pull type at 17. A 2-byte id count follows at 18, and the 4-byte ids start at 20.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import java.util.Arrays;

public class Out0182 extends OutgoingMessage{

	private int pullType;
	private int companyID;
	private int userID;
	private int idList[];
	public Out0182(int companyID,int userID,int pullType,int idList[]) {
		// Prints to standard output on every construction; a null idList prints as "null" here but
		// makes encode throw.
		System.out.println("userStatus==============>>>>>>>>>Out0182 userID:"+userID+" pullType:"+pullType+" idList"+Arrays.toString(idList));
		functionNo=182;
		this.companyID =companyID;
		this.userID = userID;
		this.pullType = pullType;
		this.idList = idList;
	}
	@Override
	public byte[] encode() {
		// 20 fixed bytes plus 4 per id, so 2 ids give length 28, with the ids at offsets 20 and
		// 24.
		length = 20+ 4*idList.length;
		content =  new byte[length];
		byte[] temp = new byte[4];
		
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, 0, 2);
		
		intToBytes2(functionNo, temp);
		System.arraycopy(temp, 0, content, 2, 2);
		
		intToBytes4(transactionId, temp);
		System.arraycopy(temp, 0, content, 4, 4);
		
		intToBytes4(companyID, temp);
		System.arraycopy(temp, 0, content, 8, 4);
		
		byte c_terminal = 1;
		content[12] = c_terminal;
		
		intToBytes4(userID, temp);
		System.arraycopy(temp, 0, content, 13, 4);
		
		content[17]=(byte)pullType;
		
		int idListSize = idList.length;
		intToBytes2(idListSize, temp);
		System.arraycopy(temp, 0, content, 18, 2);
		
		int pos = 20;
		for(int index = 0;index<idList.length;index++){
			intToBytes4(idList[index], temp);
			System.arraycopy(temp, 0, content, pos, 4);
			pos += 4;
		}
		return content;
	}
	
}
