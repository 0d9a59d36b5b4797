/*
 * Decodes a notice that a message was read, with sender and receiver ids, message id, message type
 * and read time, and forwards all five to the messenger's onMessageReadNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 接收消息读取通知
 *
 */
public final class In0075 extends IncomingMessage {


    private int senderid;
    private int recverid;
    private long msgid;
    private int msgType;
    private int readtime;

    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onMessageReadNotice(this.senderid, this.recverid, this.msgid, this.msgType, this.readtime);
    }

    /**
     * The layout is sender id 0-3, receiver id 4-7, message id 8-15, type byte 16 and read time
     * 17-20, so the body must hold at least 21 bytes.
     */
    public void decode(byte[] by) {
        super.decode(by);
        int position = 0;
        int length = 4;
        byte[] senderidb = new byte[4];
        System.arraycopy(this.body, position, senderidb, 0, length);
        position += length;
        senderid = bytes4ToInt(senderidb);

        length = 4;
        byte[] recveridb = new byte[4];
        System.arraycopy(this.body, position, recveridb, 0, length);
        position += length;
        recverid = bytes4ToInt(recveridb);

        length = 8;
        byte[] msgidb = new byte[8];
        System.arraycopy(this.body, position, msgidb, 0, length);
        position += length;
        msgid = ByteBufferUtils.bytes8ToLong(msgidb);

        length = 1;
        byte[] msgTypeb = new byte[1];
        System.arraycopy(body, position, msgTypeb, 0, msgTypeb.length);
        position += length;
        // The type byte is sign-extended, so wire values 0x80 to 0xFF arrive as -128 to -1.
        msgType = msgTypeb[0];

        length = 4;
        byte[] readtimeb = new byte[4];
        // The read time begins at offset 17 because the type field before it is a single byte.
        System.arraycopy(body, position, readtimeb, 0, length);
        position += length;
        readtime = bytes4ToInt(readtimeb);
    }

}
