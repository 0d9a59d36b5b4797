/*
 * Decodes a read-receipt reply holding a result, sender and receiver ids, and a message id, and
 * reports the result and message id through onMessageReadSend.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 接收消息读取回执
 *
 */
public final class In0074 extends IncomingMessage {

    private int result;
    private int senderid;
    private int recverid;
    private long msgid;

    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onMessageReadSend(this.result,this.msgid);
    }

    /**
     * Reads fixed fields at offsets 0, 4, 8 and 12, so the body needs 20 bytes or arraycopy throws
     * IndexOutOfBoundsException.
     */
    public void decode(byte[] by) {
        super.decode(by);
        int position = 0;
        int length = 4;
        byte[] resultb = new byte[4];
        System.arraycopy(this.body, position, resultb, 0, length);
        position += length;
        result = bytes4ToInt(resultb);

        length = 4;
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
        // The message id is 8 bytes wide and is converted by ByteBufferUtils rather than the
        // 4-byte helper.
        byte[] msgidb = new byte[8];
        System.arraycopy(this.body, position, msgidb, 0, length);
        position += length;
        msgid = ByteBufferUtils.bytes8ToLong(msgidb);
    }

}
