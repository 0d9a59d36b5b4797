/*
 * Builds a variable-length request with function number 177 that carries a list of ids. After the
 * 8-byte header come the user id, the company id, a terminal byte of 1, one byte each for the
 * request type and the edit type, and a 2-byte id count. Then each id follows as 4 bytes, in array
 * order.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0177 extends OutgoingMessage{

	private int userid;
	private int companyid;
	private int requestType;
	private int editType;
	private int[] idList;

	public Out0177(int id,int businessid,int requestType,int editType,int[] grouid){
		this.userid=id;
		this.companyid=businessid;
		this.requestType=requestType;
		this.editType=editType;
		this.idList=grouid;
		functionNo=177;
	}
	
	@Override
	public byte[] encode() {
		// 21 fixed bytes plus 4 per id, so 3 ids give length 33 and land at offsets 21, 25 and 29;
		// a null idList throws NullPointerException here.
		length=21+idList.length*4;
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
		content[17]=(byte)requestType;//request type
		content[18]=(byte)editType;//edit type
		intToBytes2(idList.length, temp);
		System.arraycopy(temp, 0, content, 19, 2);//id count
		int position=21;
		for(int i=0;i<idList.length;i++){
			intToBytes4(idList[i], temp);
			System.arraycopy(temp, 0, content, position, 4);//id
			position+=4;
		}
		return content;
	}

}
