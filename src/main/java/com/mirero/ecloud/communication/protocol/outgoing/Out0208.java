/*
 * Builds a function-208 request for a favorite-message update from a ChatFavoriteModel. Every form
 * shares a 22-byte prefix: header, company id, user id, terminal, operate type and two 2-byte
 * counts. Operate type 3 appends wNum and a list of 8-byte message ids. Every other type appends
 * one record: collection id, operator, timestamp, sender, group and message ids, send time and
 * message type. A body then follows whose size depends on msg_type: inline text for 0, a file
 * block ending in a reserve for 7, and a file block for the rest.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import android.util.Log;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;

public class Out0208 extends OutgoingMessage {
	private int userID;
	private int wNum;
	private long[] ddwMsgID;
	private int terminal;
	private ChatFavoriteModel model;
	private int operateType;
	private int totalNum;// 当前所有
	private int curNum;// 当前更新的个数
	private int companyID=0;

	public Out0208(int companyID,int userID, int wNum, ChatFavoriteModel model,long[] ddwMsgID) {
		functionNo = 208;
		this.userID = userID;
		this.wNum = wNum;
		this.ddwMsgID = ddwMsgID;
		this.model = model;
		operateType = model.getUpdatetype();
		this.terminal=1;
		this.companyID=companyID;

		// With a null ddwMsgID both counts stay 0, and the operateType 3 path of encode then
		// throws because it reads ddwMsgID.length.
		if (ddwMsgID!=null) {
			totalNum = ddwMsgID.length;
			curNum = ddwMsgID.length;
		}
	}

	@Override
	public byte[] encode() {
		// The message text plus a NUL terminator, in the default charset. It is encoded on every
		// path but written only for msg_type 0 and into the type-7 reserve.
		byte[] content_byte = (model.getMessage()+"\0").getBytes();// content
		int content_len = content_byte.length;
		
		if (operateType != 3) {
			if(model.getMsg_type()==0){
				// 76 fixed bytes, a 10-byte zeroed block, then the text; "hi" gives 3 content
				// bytes and length 89.
				length = 10 + content_len + 76;
			}else if(model.getMsg_type()==7){//文件
				length = 482;
			}else{
				length=10+412;
			}
		}

		if (operateType == 3) {
			// A 2-byte wNum at 22 plus 8 bytes per id from 24, so 2 ids give length 40. This
			// overrides whatever the msg_type branch chose.
			length = 24 + 8 * ddwMsgID.length;
		}

		content = new byte[length];
		byte[] temp = new byte[4];
		
		
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, 0, 2);
		
		intToBytes2(functionNo, temp);
		System.arraycopy(temp, 0, content, 2, 2);

		intToBytes4(transactionId, temp);
		System.arraycopy(temp, 0, content, 4, 4);
		
		//企业ID
		intToBytes4(companyID, temp);
		System.arraycopy(temp, 0, content, 8, 4);
		
		intToBytes4(userID, temp);
		System.arraycopy(temp, 0, content, 12, 4);

		byte c_terminal = (byte) terminal;
		System.arraycopy(new byte[] { c_terminal }, 0, content, 16, 1);

		byte type = (byte) operateType;
		System.arraycopy(new byte[] { type }, 0, content, 17, 1);

		intToBytes2(totalNum, temp);
		System.arraycopy(temp, 0, content, 18, 2);

		intToBytes2(curNum, temp);
		System.arraycopy(temp, 0, content, 20, 2);

		if (operateType != 3) {

			intToBytes4(model.getId(), temp);// collection_id
			System.arraycopy(temp, 0, content, 22, 4);

			intToBytes4(userID, temp);// op_uid
			System.arraycopy(temp, 0, content, 26, 4);

			intToBytes4(model.getUpdatetime(), temp);// timestamp
			System.arraycopy(temp, 0, content, 30, 4);

			byte type_c = (byte) model.getUpdatetype();// operate
														// type
			System.arraycopy(new byte[] { type_c }, 0, content, 34, 1);

			intToBytes4(model.getSerder(), temp);// sender_uid
			System.arraycopy(temp, 0, content, 35, 4);

			byte is_group = (byte) model.getIsgroup();// judge sender is group_id
														// or
														// chat_id
			System.arraycopy(new byte[] { is_group }, 0, content, 39, 1);

			// Bytes 40-47 hold the group id via Long.valueOf; bytes 48-59 are never written and
			// stay zero before the message id at 60.
			System.arraycopy(ByteBufferUtils.longToBytes8(Long.valueOf(model.getGroupid())), 0, content, 40, 8);// sender_group_id

			System.arraycopy(ByteBufferUtils.longToBytes8(Long.valueOf(model.getMsg_id())), 0, content, 60, 8);// messageid

			intToBytes4(Integer.valueOf(model.getSendtime()), temp);
			System.arraycopy(temp, 0, content, 68, 4);

			intToBytes2(model.getMsg_type(), temp);
			System.arraycopy(temp, 0, content, 72, 2);

			// The total length is written a second time inside the record at 74-75.
			intToBytes2(length, temp);
			System.arraycopy(temp, 0, content, 74, 2);
			
			
			if(model.getMsg_type()==0){
				byte[] file = new byte[10];
				//file_len
				System.arraycopy(file, 0, content, 76, file.length);
				//content
				System.arraycopy(content_byte, 0, content, 76+10, content_byte.length);
			}else if(model.getMsg_type()==7){
				// Type 7 zeroes 76-85 and puts the file length at 86-89. The name is padded to 301
				// bytes over 90-390, the url is cut to 41 bytes at 391-431, and the 50-byte
				// reserve over 432-481 ends exactly at length 482.
				byte[] file = new byte[10];
				//file_len
				System.arraycopy(file, 0, content, 76, file.length);
				intToBytes4(Integer.valueOf(model.getFilelen()), temp);
				System.arraycopy(temp, 0, content, 86, 4);
				byte[] file_name=new byte[301];
				byte[] temp_content=model.getFileName().getBytes();
				
				// A file name longer than 301 bytes throws IndexOutOfBoundsException here; the
				// same holds in the last branch.
				System.arraycopy(temp_content, 0, file_name, 0, temp_content.length);
				//file_name
				System.arraycopy(file_name, 0, content, 90, file_name.length);
				//file_url
				System.arraycopy(model.getFileurl().getBytes(), 0, content, 391, Math.min(model.getFileurl().getBytes().length, 41));
				//file_reserve
				byte[] file_reserve=new byte[50];
				// Only the first 15 bytes of the message text go into the reserve; the rest of its
				// 50 bytes stay zero.
				System.arraycopy(content_byte, 0, file_reserve, 0, Math.min(content_byte.length, 15));
				System.arraycopy(file_reserve, 0, content, 432, file_reserve.length);
			}else{
				// Other types skip the zeroed block. The file length is at 76, the 301-byte name
				// at 80-380 and the url, at most 41 bytes, at 381-421, matching length 422.
				intToBytes4(Integer.valueOf(model.getFilelen()), temp);
				System.arraycopy(temp, 0, content, 76, 4);
				byte[] file_name=new byte[301];
				byte[] temp_content=model.getFileName().getBytes();
				System.arraycopy(temp_content, 0, file_name, 0, temp_content.length);
				//file_name
				System.arraycopy(file_name, 0, content, 80, file_name.length);
				//file_url
				System.arraycopy(model.getFileurl().getBytes(), 0, content, 76+4+300+1, Math.min(model.getFileurl().getBytes().length, 41));
			}
			
		} else if (operateType == 3) {
			intToBytes2(wNum, temp);
			System.arraycopy(temp, 0, content, 22, 2);

			for (int i = 0; i < ddwMsgID.length; i++) {
				System.arraycopy(ByteBufferUtils.longToBytes8(ddwMsgID[i]),
						0, content, 24 + i * 8, 8);
			}

		}
		// The model's message id goes through Long.valueOf on every path, including operateType 3.
		Log.i("Out00208",String.format("发送messageid=%s",Long.valueOf(model.getMsg_id())));
		return content;
	}

}
