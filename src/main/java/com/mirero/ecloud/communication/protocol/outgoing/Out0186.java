/*
 * Builds a function-186 request listing chat entries for a user. After the 8-byte header come the
 * user id, a terminal byte and a 2-byte entry count. Each entry then takes 25 bytes: a 4-byte
 * timestamp, a 1-byte type and a 20-byte chat id slot. Only the first cMaxCount models are
 * encoded, and the stored count matches that limit.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.service.aidl.ChatSysModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Out0186  extends OutgoingMessage {
	private int userID;
	private int cTerminalType=1;
	private int cMaxCount=50;
	private int cType;
	private ArrayList<ChatSysModel> ChatSysModels;

	public Out0186(int userID,List<ChatSysModel> ChatSysModels) {
		this.functionNo = 186;
		this.userID = userID;
		// The list is cast rather than copied, so passing a List that is not an ArrayList throws
		// ClassCastException.
		this.ChatSysModels = (ArrayList<ChatSysModel>) ChatSysModels;
	}

	@Override
	public byte[] encode() {
		length = 15;
		// With 60 models only 50 entries are sent: 15 + 50 * 25 = 1265 bytes; with 3 models the
		// length is 90.
		if(ChatSysModels.size()>cMaxCount){
			length = length+cMaxCount*(4+1+20);
		}else{
			length = length+ChatSysModels.size()*(4+1+20);
		}
		System.out.println("186content======================>>>>>>>>>>>>>>>length;"+length);
		content=new byte[length];
		byte[] temp=new byte[4];
		// 0-1 包头长度
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, 0, 2);//len
		intToBytes2(functionNo, temp);
		System.arraycopy(temp, 0, content, 2, 2);//function
		intToBytes4(transactionId, temp);
		System.arraycopy(temp, 0, content, 4, 4);//serial
		intToBytes4(userID, temp);
		System.arraycopy(temp, 0, content, 8, 4);//user id
		content[12]=(byte)cTerminalType;
		// c_num is the number of entries written, at most cMaxCount (50).
		intToBytes2(Math.min(ChatSysModels.size(), cMaxCount), temp);
		System.arraycopy(temp, 0, content, 13, 2);//c_num
		int startPoint=15;
		for(int i=0;i<ChatSysModels.size()&&i<cMaxCount;i++){
			ChatSysModel cSysModel = ChatSysModels.get(i);
			int cTimestSamp = cSysModel.getTimestamp();
			int cType = cSysModel.getType();
			String cChatId = cSysModel.getChatid();
			//---------c_timestamp---------
			intToBytes4(cTimestSamp, temp);
			System.arraycopy(temp, 0, content, startPoint, 4);
			startPoint = startPoint+4;
			//---------c_type---------
			if(cType ==0){
				this.cType =1;
			}else{
				this.cType = 2;
			}
			content[startPoint] = (byte)this.cType;
			startPoint = startPoint+1;
			//---------c_chat_id---------
			if(this.cType==1){
				// A type-1 chat id must parse as an int, or NumberFormatException is thrown. Only
				// 4 bytes are written, and the other 16 bytes of the slot stay zero.
				intToBytes4(Integer.valueOf(cChatId), temp);
				System.arraycopy(temp, 0, content, startPoint, 4);
				startPoint = startPoint+20;
			}else{
				// A type-2 id is copied as default-charset bytes into a zeroed 20-byte slot. Over
				// 20 bytes throws IndexOutOfBoundsException, and an empty id leaves the slot all
				// zero.
				byte[] temp1=new byte[20];
				if(cChatId.length()>0){
					byte[] cChatIDByte = cChatId.getBytes();
					System.arraycopy(cChatIDByte, 0, temp1, 0, cChatIDByte.length);//chat_id
				}
				System.arraycopy(temp1, 0, content, startPoint, 20);
				startPoint = startPoint+20;
			}
		}
		System.out.println("186content======================>>>>>>>>>>>>>>>"+Arrays.toString(content));
		return content;
	}

}
