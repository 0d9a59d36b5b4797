/*
 * Encodes a 12-byte request (function 83) that carries only a timestamp after the common header.
 * The constructor just sets the function number, and encode reads the device clock when it runs.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 请求用户数量。
 * 
 */
public class Out0083 extends OutgoingMessage {

    /**
     * 构造方法。
     * 
     */
    public Out0083() {
        this.functionNo = 83;
    }

    @Override
    public byte[] encode() {
        // 8 + 4
        // 头部字节 + 当前时间（秒）
        // header + timestamp
        length = 12;
        content = new byte[length];

        byte[] fieldBuf = new byte[4];
        intToBytes2(length, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 0, 2);
        intToBytes2(functionNo, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 2, 2);
        intToBytes4(transactionId, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 4, 4);

        // Uses the device wall clock, in seconds cut to int, and not the elapsed-time estimate
        // used in function 64; the value is taken at encode time, not at construction.
        intToBytes4((int)(System.currentTimeMillis()/1000), fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 8, 4);

        return content;
    }

}
