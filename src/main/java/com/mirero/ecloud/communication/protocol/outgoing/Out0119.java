/*
 * Encodes a fixed 21-byte request under function number 119 with a user id, a company id, a
 * one-byte login type fixed at 1 and a timestamp. The constructor sets length and the login type.
 * encode() uses them to allocate a new content array and fill it after the 8-byte header.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0119 extends OutgoingMessage {

    private int userid;
    private int companyid;
    private int logintype;
    private int timestamp;

    public Out0119(int userid,int companyid,int timestamp) {
        super();
        this.functionNo=119;
        // 21 = header 8 + user id 4 + company id 4 + login type 1 + timestamp 4. encode() reads
        // this field to size its array.
        this.length=21;
        this.logintype=1;
        this.userid = userid;
        this.companyid=companyid;
        this.timestamp=timestamp;
    }

    @Override
    public byte[] encode() {
        content=new byte[length];
        byte[] buffer = new byte[4];
        byte[] temp=new byte[1];
        int position=0;
        intToBytes2(length,buffer);
        System.arraycopy(buffer, 0, content, position,2);
        position=position+2;
        intToBytes2(functionNo,buffer);
        System.arraycopy(buffer, 0, content, position, 2);
        position=position+2;
        intToBytes4(transactionId,buffer);
        System.arraycopy(buffer, 0, content, position, 4);
        position = position +4;
        intToBytes4(userid,buffer);
        System.arraycopy(buffer,0,content,position,4);
        position = position + 4;
        intToBytes4(companyid,buffer);
        System.arraycopy(buffer,0,content,position,4);
        position = position + 4;
        // The cast keeps only the low 8 bits of logintype, which is enough for the fixed value 1.
        temp[0]=(byte)logintype;
        System.arraycopy(temp,0,content,position,1);
        position = position + 1;
        intToBytes4(timestamp,buffer);
        System.arraycopy(buffer,0,content,position,4);
        return content;
    }
}
