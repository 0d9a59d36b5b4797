/*
 * Decodes two 4-byte values, a sync target serial and a server time, and passes them unchanged to
 * the messenger's onServTime.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 *  广播桌面时间
 *
 */
public class In0084 extends IncomingMessage {

    //同步目标
    private int serial;

    //当前时间
    private int servtime;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onServTime(serial, servtime);
    }

    /**
     * The serial comes from bytes 0-3 and the server time from bytes 4-7, and a body under 8 bytes
     * makes arraycopy throw.
     */
    @Override
    public void decode(byte[] bs){
        super.decode(bs);
        int position = 0;
        int length = 4;
        byte[] serialb = new byte[4];
        System.arraycopy(body, position, serialb, 0, serialb.length);
        serial = bytes4ToInt(serialb);
        position += length;

        // Reuses the first buffer's length, 4, as the step for the second field.
        length = serialb.length;
        byte[] servtimeb = new byte[4];
        System.arraycopy(body, position, servtimeb, 0, servtimeb.length);
        servtime = bytes4ToInt(servtimeb);
        position += length;
    }
}
