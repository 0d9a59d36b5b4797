/*
 * Decodes the server's reply to a broadcast send, a 4-byte result and an 8-byte message id, and
 * passes both to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 应答广播消息发送
 */
public class In0070 extends IncomingMessage {

    private int result;
    private long messageid;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onBroadcastMessageSend(this.result, this.messageid);
    }

    /**
     * Reads from offset 0 of the body, which must hold at least 12 bytes or System.arraycopy
     * throws IndexOutOfBoundsException.
     */
    public void decode(byte[] bs){
        super.decode(bs);
        int position = 0;
        int length = 4;
        byte[] resultb = new byte[4];
        System.arraycopy(this.body, position, resultb, 0, length);
        position += length;
        result = bytes4ToInt(resultb);

        length = resultb.length;
        // The message id occupies bytes 4 to 11.
        byte[] messageidb = new byte[8];
        System.arraycopy(body, position, messageidb, 0, messageidb.length);
        position += length;
        messageid = ByteBufferUtils.bytes8ToLong(messageidb);
    }
}
