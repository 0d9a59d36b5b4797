/*
 * Builds a fixed 21-byte request with function number 159. The 8-byte header holds the total
 * length (2 bytes), the function number (2) and transactionId (4). After it come the user id at 8,
 * the enterprise id at 12, a constant type byte of 1 at 16 and the timestamp at 17. The
 * constructor fixes every value except transactionId, so repeated encode calls differ only in that
 * field.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0159 extends OutgoingMessage{
	private final int mUserid;
	private final int menterpriseid;
	private final int mDtimestamp;
	
	public Out0159(int userid,int enterpriseid,int timeStamp){
		this.mUserid=userid;
		this.menterpriseid=enterpriseid;
		this.mDtimestamp=timeStamp;
		functionNo=159;
	}
	
	@Override
	public byte[] encode() {
		length=21;
		content=new byte[length];
		byte[] temp=new byte[4];
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, 0, 2);//len
		intToBytes2(functionNo,temp);
		System.arraycopy(temp, 0, content, 2, 2);//function
		intToBytes4(transactionId, temp);
		System.arraycopy(temp, 0, content, 4, 4);//serial
		intToBytes4(mUserid, temp);
		System.arraycopy(temp, 0, content, 8, 4);//user id
		intToBytes4(menterpriseid, temp);
		System.arraycopy(temp, 0, content, 12, 4);//enterprise id
		byte c_type=1;
		byte[] tempByte=new byte[1];	
		tempByte[0]=c_type;
		System.arraycopy(tempByte, 0, content, 16, 1);//c_type
		intToBytes4(mDtimestamp, temp);
		System.arraycopy(temp, 0, content, 17, 4);//timestamp
		return content;
	}

}
