/*
 * Encodes a fixed 22-byte response under function number 133. After the 8-byte header come an
 * 8-byte message id, a receiver user id and a 2-byte return code. The constructor fixes length,
 * and encode() fills content in that order.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public final class Out0133 extends OutgoingMessage {
    private long messageid;
    private int userid;
    private int retcode;

    public Out0133(long messageid, int userid, int retcode) {
        this.messageid = messageid;
        this.userid = userid;
        this.retcode = retcode;
        // The 14 body bytes are message id 8 + user id 4 + return code 2.
        this.length = 8+14;
        this.functionNo = 133;
    }

    @Override
    public byte[] encode() {
        this.content = new byte[length];
        byte[] bt = new byte[4];
        int position = 0;
        // 写入包长
        intToBytes2(length, bt);
        System.arraycopy(bt, 0, this.content, position, 2);
        // 写入功能号
        position = position + 2;
        intToBytes2(functionNo, bt);
        System.arraycopy(bt, 0, this.content, position, 2);
        // 写入流水号
        position = position + 2;
        intToBytes4(transactionId, bt);
        System.arraycopy(bt, 0, this.content, position, 4);
        // 写入消息id
        position = position + 4;
        // The message id is a long, so its 8 bytes come from ByteBufferUtils.longToBytes8 instead
        // of the 4-byte helper.
        System.arraycopy(ByteBufferUtils.longToBytes8(messageid),0,this.content,position,8);
        // 写入接收人id
        position = position + 8;
        intToBytes4(userid, bt);
        System.arraycopy(bt, 0, this.content, position, 4);
        // 写入扩展响应码
        position = position + 4;
        // retcode is written with intToBytes2, so it takes two bytes at offset 20 and ends the
        // frame exactly at 22.
        intToBytes2(retcode, bt);
        System.arraycopy(bt, 0, this.content, position, 2);
        return content;
    }

}
