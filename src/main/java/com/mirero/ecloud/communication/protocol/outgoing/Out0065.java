/*
 * Encodes a fixed 16-byte request (function 65) holding a user id and a company id. The
 * constructor stores both ids, and encode writes them as 4-byte ints at offsets 8 and 12, after
 * the common header of length, function number and transaction id.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 客户端请求上传compid的图片消息个数。
 * 
 */
public final class Out0065 extends OutgoingMessage {

    private final int userid;// 登录用户id。
    private final int compid;// compid 企业id

    /**
     * 构造方法。
     * 
     * @param userid
     *            登录用户id。
     * @param compid
     *            公司id。
     */
    public Out0065(final int userid, final int compid) {
        this.userid = userid;
        this.compid = compid;
        this.functionNo = 65;
    }

    @Override
    public byte[] encode() {
        // 8 + 4 + 4
        // 头部字节 + 用户id + 企业id
        // header + userid + compid
        length = 16;
        // A new zeroed array is made on each call, so every encode rebuilds the frame from the
        // current field values and replaces content.
        content = new byte[length];

        byte[] fieldBuf = new byte[4];
        intToBytes2(length, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 0, 2);
        intToBytes2(functionNo, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 2, 2);
        intToBytes4(transactionId, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 4, 4);

        // The user id fills 8 to 11 and the company id 12 to 15, which ends the frame.
        intToBytes4(userid, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 8, 4);

        intToBytes4(compid, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 12, 4);

        return content;
    }

}
