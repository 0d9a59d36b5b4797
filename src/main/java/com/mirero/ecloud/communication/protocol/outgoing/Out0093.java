/*
 * Serializes a request with a user id, a one-byte type, a text value, contact ids and group ids
 * into a fixed 306-byte frame under function number 93. The constructor stores the lists as given.
 * encode() reads them, allocates content and writes the 8-byte header (length, function number and
 * the inherited transactionId) and then the body at fixed offsets. The fields after the value
 * start at the same positions however many bytes the value or the lists actually fill.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import java.util.ArrayList;

public class Out0093 extends OutgoingMessage{

	private final int userid;
	private final int type;
	private final String value;
	private final ArrayList<Integer> contacts;
	private final ArrayList<String> groups;
	
	public Out0093(int userid,int type,String value,ArrayList<Integer> contacts,ArrayList<String> groups){
		this.userid=userid;
		this.type=type;
		this.value=value;
		this.contacts=contacts;
		this.groups=groups;
        this.functionNo=93;
	}
	
	@Override
	public byte[] encode() {
		int len=0;
        int grouplen=0;
        byte[] bt = new byte[4];
        byte[] b=new byte[1];
        if(contacts!=null)
            len=contacts.size();
        if(groups!=null)
            grouplen=groups.size();
        // value must be non-null. getBytes() uses the platform default charset, so the length byte
        // holds the encoded byte count, not the character count.
        byte[] bytevalue=value.getBytes();
        int temp_len=bytevalue.length;

        // 254+1+51 = 306: header 8, user id 4, type 1, value length 1, value slot 50, contact
        // count 1, contact slots 40 and group count 1 come to 106, which leaves 200 bytes at
        // offset 106 for ten 20-byte group ids.
        length=254+1+51;
        content=new byte[length];

        int position =0;
        intToBytes2(length,bt);
        System.arraycopy(bt, 0, content, position,2);
        position =position +2;
        intToBytes2(functionNo,bt);
        System.arraycopy(bt, 0, content, position,2);
        position =position +2;
        intToBytes4(transactionId,bt);
        System.arraycopy(bt, 0, content, position,4);
        position =position +4;
        intToBytes4(userid,bt);
        System.arraycopy(bt,0,content,position,4);
        position = position + 4;
        b[0]=(byte)type;
        System.arraycopy(b,0,content,position,1);
        position = position + 1;
        b[0]=(byte)temp_len;
        System.arraycopy(b,0,content,position,1);
        position = position + 1;
        System.arraycopy(bytevalue,0,content,position,bytevalue.length);
        // The cursor always moves past the whole 50-byte slot whatever the value's length, so the
        // contact count always lands at offset 14 + 50 = 64.
        position = position + 50;

        int contact_len=4*10;
        b[0]=(byte)len;
        System.arraycopy(b,0,content,position,1);
        position = position + 1;

        //add contact
        byte[] contact=new byte[contact_len];
        // The 40-byte buffer gives ten 4-byte slots. Ids fill them from the start and unused slots
        // stay zero, so the receiver needs the count byte to know how many ids are real.
        int pos = 0;
        if(len>0){
            for(Integer integer:contacts){
                intToBytes4(integer,bt);
                System.arraycopy(bt,0,contact,pos,4);
                pos=pos+4;
            }
        }
        System.arraycopy(contact,0,content,position,contact.length);
        position=position+contact.length;

        b[0]=(byte)grouplen;
        System.arraycopy(b,0,content,position,1);
        // Group ids start right after the count byte. Each is copied at its encoded length, but
        // the cursor moves a fixed 20 bytes, so the third group starts at 106 + 40 = 146 and the
        // zeroed array pads shorter ids.
        int groupPostion =position+1;
        if(grouplen>0){
            for(String groudid:groups){
                byte[] group=groudid.getBytes();
                System.arraycopy(group,0,content,groupPostion,group.length);
                groupPostion=groupPostion+20;
            }
        }
		return content;
	}

}
