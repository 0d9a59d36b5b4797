/*
 * Encodes a fixed 24-byte delete request (function 76) holding a user id, a friend id and a
 * message id. The constructor stores the three values; encode writes them after the common header
 * of length, function number and transaction id.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 客户端发给服务器要删除好友或者黑名单的请求(删除黑名单和删除好友都是一个协议，有服务器端来让删除，客户端忽略掉删除的这两个功能)。
 * 
 */
public final class Out0076 extends OutgoingMessage {
	private final int senderid;// -- 用户id
	private final int recverid;// -- 好友id
	private final long msgid;// -- 消息id

    /**
     * 构造方法。
	 * @param senderid 用户id
	 * @param recverid 好友id
	 * @param msgid 消息id
     */
	
    public Out0076(final int senderid, final int recverid, final long msgid) {
        this.senderid = senderid;
        this.recverid = recverid;
        this.msgid = msgid;
        this.functionNo = 76;
    }

    @Override
    public byte[] encode() {
        // header + senderid + recverid + msgid
        length = 24;
        content = new byte[length];

        byte[] fieldBuf = new byte[4];
        intToBytes2(length, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 0, 2);
        intToBytes2(functionNo, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 2, 2);
        intToBytes4(transactionId, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 4, 4);

        // The user id fills 8 to 11 and the friend id fills 12 to 15.
        intToBytes4(senderid, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 8, 4);
        
        intToBytes4(recverid, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 12, 4);

        // The 8-byte message id from ByteBufferUtils fills 16 to 23, which ends the frame.
        byte[] tmpbuf = ByteBufferUtils.longToBytes8(this.msgid);
        System.arraycopy(tmpbuf, 0, content, 16, 8);

        return content;
    }

}
