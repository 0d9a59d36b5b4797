/*
 * Encodes a fixed 29-byte read receipt (function 73) that names the sender, the receiver, the
 * message id, a message type and the read time. The constructor prints its arguments to standard
 * output and stores them; encode writes them after the common 8-byte header.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 发送已读回执。
 * 
 */
public final class Out0073 extends OutgoingMessage {
    
    private final int senderid;
    private final int recverid;
    private final long msgid;
    private final int readtime;
    private final int msgType;
    /**
     * 构造方法。
     *
     * @param senderid
     *            消息发送者id。
     * @param recverid
     *            消息接收者id。
     * @param msgid
     *            消息id。
     * @param readtime
     *            读取时间。
     */
    public Out0073(final int senderid, final int recverid, final long msgid, final int readtime, final int msgType) {
    	// Prints the ids and msgType to standard output each time a receipt is built.
    	System.out.println("Out0073==========>>>" + "senderid:" + senderid + " recverid:" + recverid + " msgid:" + msgid + " msgType:" + msgType);
        this.senderid = senderid;
        this.recverid = recverid;
        this.msgid = msgid;
        this.readtime = readtime;
        this.msgType = msgType;
        functionNo = 73;
    }

    @Override
    public byte[] encode() {
        // 8+4+4+8+1+4
        // header + senderid + recverid + msgid + msgtype + readtime
        length = 29;
        // 29 = 8 header + 4 sender + 4 receiver + 8 message id + 1 type + 4 read time.
        content = new byte[length];
        
        byte[] fieldBuf = new byte[4];
        intToBytes2(length, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 0, 2);
        intToBytes2(functionNo, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 2, 2);
        intToBytes4(transactionId, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 4, 4);
        
        intToBytes4(senderid, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 8, 4);
        
        intToBytes4(recverid, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 12, 4);
        
        byte[] tmpbuf = ByteBufferUtils.longToBytes8(this.msgid);
        System.arraycopy(tmpbuf, 0, content, 16, 8);
        
        byte[] messageidBuf = new byte[1];
        messageidBuf[0] = (byte)msgType;
        // msgType goes at offset 24, before readtime, even though the constructor takes readtime
        // first; the frame order, not the parameter order, is what the reader sees.
        System.arraycopy(messageidBuf, 0, content, 16 + 8, messageidBuf.length);
        
        intToBytes4(readtime, fieldBuf);
        // The read time takes 25 to 28, the last four bytes of the frame.
        System.arraycopy(fieldBuf, 0, content, 25, 4);
        return content;
    }
    
}
