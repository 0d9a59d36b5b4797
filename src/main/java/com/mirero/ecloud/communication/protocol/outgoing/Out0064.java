/*
 * Builds the 29-byte read notice (function 64) for a user, a message id and a network type. It
 * adds an estimate of the current time that is built from ECloudApp's stored time plus the time
 * elapsed since then. The constructor only stores the values; encode lays them out after the
 * common 8-byte header of length, function number and transaction id.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import android.os.SystemClock;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 客户端读取消息时或打开聊天界面，读取对应消息。
 * 
 */
public final class Out0064 extends OutgoingMessage {
    private final int senderid;// -- 消息接收者id。
    private final long messageid;// -- 消息id。
    private final int netid;// -- 网络类型。

    /**
     * 构造方法。
     * 
     * @param senderid
     *            消息接收者id
     * @param messageid
     *            消息id，最后一条消息时为0xffffffffffffffff。
     * @param netid
     *            网络类型：0--3g，1--wifi，2--2g
     */
    public Out0064(final int senderid, final long messageid, final int netid) {
        this.senderid = senderid;
        this.messageid = messageid;
        this.netid = netid;
        this.functionNo = 64;
    }

    @Override
    public byte[] encode() {
        // header 8 + senderid 4 + messageid 8 + netid 4 + time 4 + 1
        length = 29;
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

        // The message id fills 8 bytes at 12 to 19.
        byte[] tmpbuf = ByteBufferUtils.longToBytes8(this.messageid);
        System.arraycopy(tmpbuf, 0, content, 12, 8);

        // The network type is sent as a full 4-byte int at 20 to 23, not as a single byte.
        intToBytes4(netid, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 20, 4);

        // Treats getServerCurrentTime as seconds: it converts to milliseconds, adds the
        // elapsedRealtime milliseconds passed since ECloudApp's stored elapsed value, then divides
        // back to whole seconds, so 1000 s plus 2500 ms gives 1002. The elapsed clock is
        // monotonic, so changes to the device wall clock do not shift the result.
        int time = (int)((ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime())) / 1000L);
        intToBytes4(time, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 24, 4);
        byte[] messageidBuf = new byte[1];
        // The final byte at offset 28 is always 1.
        messageidBuf[0] = 1;
        System.arraycopy(messageidBuf, 0, content, 28, messageidBuf.length);

        return content;
    }

}
