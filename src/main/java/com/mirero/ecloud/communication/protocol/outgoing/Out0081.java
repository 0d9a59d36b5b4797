/*
 * Encodes a fixed 16-byte request (function 81) holding the user id and a caller-supplied
 * timestamp. The constructor stores both; encode writes each as a 4-byte int after the common
 * 8-byte header of length, function number and transaction id.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 客户端向服务器端获取“最近使用的”表情下载路径
 * 
 */
public class Out0081 extends OutgoingMessage {
    private final int userid;// 登录用户id。
    /**
     * Comes from the caller as an int; encode copies it unchanged into offsets 12 to 15.
     */
    private final int timestamp;

    /**
     * 构造方法。
     * 
     * @param userid
     *            登录用户id。
     * @param timestamp
     *            客户端页面请求的时间。
     */
    public Out0081(final int userid, final int timestamp) {
        this.userid = userid;
        this.timestamp = timestamp;
        this.functionNo = 81;
    }

    @Override
    public byte[] encode() {
        // 8 + 4 + 4
        // 头部字节 + 用户id + 客户端页面请求的时间
        // header + senderid + timestamp
        length = 16;
        // A new zeroed array is made on each call, and the frame always has exactly four fields:
        // length, function number, transaction id, then the two ints.
        content = new byte[length];

        byte[] fieldBuf = new byte[4];
        intToBytes2(length, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 0, 2);
        intToBytes2(functionNo, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 2, 2);
        intToBytes4(transactionId, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 4, 4);

        // The user id takes 8 to 11, and the timestamp takes 12 to 15.
        intToBytes4(userid, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 8, 4);

        intToBytes4(timestamp, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 12, 4);

        return content;
    }

}
