/*
 * Encodes a message as a JSON object with toUser, fromUser and msgType, plus a nested content
 * object holding sequence and text, and puts the 8-byte header for function number 97 in front.
 * encode() builds the JSON, sizes content to 8 plus the UTF-8 body length, and writes the header
 * and then the body.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import org.json.JSONObject;

public class Out0097 extends OutgoingMessage {
	
	private final int sequence;
	private final String usercode;
	private final int pid;
	private final String contentText;
	private final String msgType;
	
	
	
	public Out0097(int sequence, String usercode, int pid,
				   String contentText,String msgType) {
		super();
		this.sequence = sequence;
        functionNo=97;

		this.usercode = usercode;
		this.pid = pid;
		this.contentText = contentText;
		this.msgType = msgType;
	}



	@Override
	public byte[] encode() {
		JSONObject root = new JSONObject();
		// This local content hides the inherited byte-array field, which is why the frame below is
		// written through this.content.
		JSONObject content = new JSONObject();

		try {
		    root.put("toUser", this.pid);
		    root.put("fromUser", this.usercode);
		    root.put("msgType", this.msgType);

            content.put("sequence", this.sequence);
            content.put("text", this.contentText);
            root.put("content", content);


		    byte[] bytes = root.toString().getBytes("utf-8");

            // The frame length counts the 8 header bytes plus the body, so a 40-byte JSON string
            // gives 48.
            length = 8+bytes.length;
            this.content=new byte[length];

            byte[] bt=new byte[4];
            int position=0;
            //写入包长
            intToBytes2(length, bt);
            System.arraycopy(bt, 0, this.content, position, 2);
            //写入功能号
            position=position+2;
            intToBytes2(functionNo, bt);
            System.arraycopy(bt, 0, this.content, position, 2);
            //写入流水号
            position=position+2;
            intToBytes4(transactionId, bt);
            System.arraycopy(bt, 0, this.content, position, 4);
            
            position=position+4;
            System.arraycopy(bytes, 0, this.content, position, bytes.length);

            return  this.content;

        } catch (Exception e) {
		    e.printStackTrace();
		}
		
		return  null;

	}

}
