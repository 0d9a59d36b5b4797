/*
 * Encodes a message as an XML document with recipient, sender, create time, type, a body that
 * depends on the type and MsgId, and puts the 8-byte header for function number 100 in front. The
 * constructor sets the inherited transaction id, and encode() writes that one number both in the
 * header and as MsgId.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0100 extends OutgoingMessage {


	private final String toUser;
	private final String fromUser;
	private final String msgtype;
	private final String msg;
	private final int chattime;



	public Out0100(String toUser, String fromUser, String msgtype,
				   String msg,int chattime, int transactionId) {
		super();
		this.toUser = toUser;
		this.fromUser = fromUser;
		this.msgtype = msgtype;
		this.msg = msg;
		this.chattime=chattime;
		this.transactionId=transactionId;
		this.functionNo=100;
	}



	@Override
	public byte[] encode() {

        StringBuilder xmlbuilder=new StringBuilder();
        xmlbuilder.append("<xml>");
        xmlbuilder.append("<ToUserName>");xmlbuilder.append(toUser);xmlbuilder.append("</ToUserName>");
        xmlbuilder.append("<FromUserName>");xmlbuilder.append(fromUser);xmlbuilder.append("</FromUserName>");
        xmlbuilder.append("<CreateTime>");xmlbuilder.append(chattime);xmlbuilder.append("</CreateTime>");
        xmlbuilder.append("<MsgType>");xmlbuilder.append(msgtype);xmlbuilder.append("</MsgType>");


		// msgtype must be non-null. Only "text" and "image" add a body element, so any other type
		// produces XML with neither Content nor PicUrl.
		if(msgtype.equals("text"))
		{
			xmlbuilder.append("<Content><![CDATA[");
			// A literal ]]> would close the CDATA section early, so each one is split across two
			// sections: a]]>b becomes a]]]]><![CDATA[>b. String.valueOf turns a null msg into the
			// text null.
			xmlbuilder.append(String.valueOf(msg).replace("]]>", "]]]]><![CDATA[>"));
			xmlbuilder.append("]]></Content>");
		}
		else if(msgtype.equals("image"))
		{
			xmlbuilder.append("<PicUrl><![CDATA[");
			// The image URL goes in unchanged, without the ]]> splitting used for text.
			xmlbuilder.append(msg);
			xmlbuilder.append("]]></PicUrl>");
		}

        xmlbuilder.append("<MsgId>");xmlbuilder.append(transactionId);xmlbuilder.append("</MsgId>");
        xmlbuilder.append("</xml>");

        // getBytes() uses the platform default charset, and the frame length is 8 plus that byte
        // count.
        byte[] bytes=xmlbuilder.toString().getBytes();
        length = 8+bytes.length;
        content=new byte[length];

        byte[] bt=new byte[4];
        int position =0;
        intToBytes2(length, bt);
        System.arraycopy(bt, 0, content, position,2);
        position =position +2;
        intToBytes2(functionNo,bt);
        System.arraycopy(bt, 0, content, position,2);
        position =position +2;
        intToBytes4(transactionId,bt);
        System.arraycopy(bt, 0, content, position,4);

        position =position +4;

        System.arraycopy(bytes, 0, content, position,bytes.length);

		return content;
	}

}
