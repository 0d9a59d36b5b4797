/*
 * Builds a fixed 22-byte request with function number 175. The usual 8-byte header of length,
 * function number and transactionId is followed by the user id at 8 and the company id at 12. Then
 * come a terminal byte fixed at 1, the caller's type byte at 17 and the timestamp at 18.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0175 extends OutgoingMessage{

	private int userid;
	private int companyid;
	private int type;
	private int timestamp;
	
	public Out0175(int id,int businessid,int typeCode,int time){
		this.userid=id;
		this.companyid=businessid;
		this.type=typeCode;
		this.timestamp=time;
		functionNo=175;
	}
	
	@Override
	public byte[] encode() {
		length=22;
		content=new byte[length];
		byte[] temp=new byte[4];
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, 0, 2);//len
		intToBytes2(functionNo,temp);
		System.arraycopy(temp, 0, content, 2, 2);//function 
		intToBytes4(transactionId, temp);
		System.arraycopy(temp, 0, content, 4, 4);//serial
		intToBytes4(userid, temp);
		System.arraycopy(temp, 0, content, 8, 4);//user id
		intToBytes4(companyid, temp);
		System.arraycopy(temp, 0, content, 12, 4);//company id
		content[16]=1;//c_terminal
		// Only the low 8 bits of type are sent, so 300 goes out as 44.
		content[17]=(byte)type;//type
		intToBytes4(timestamp, temp);
		System.arraycopy(temp, 0, content, 18, 4);//timestamp
		return content;
	}
}
