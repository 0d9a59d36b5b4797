/*
 * Decodes the reply to leaving a group, a 2-byte result and a 20-byte group id, and hands both to
 * the messenger's onQuitGroup.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 回复在线退群
 *
 *
 */
public class In0090 extends IncomingMessage {
    private int result;

    private String groupid;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onQuitGroup(this.result, groupid);
    }

    /**
     * The result is at bytes 0-1 and the id at bytes 2-21, so the body needs 22 bytes or arraycopy
     * throws.
     */
    @Override
    public void decode(byte[] bs){
        super.decode(bs);

        int position = 0;
        int length = 2;
        byte[] resultb = new byte[length];
        System.arraycopy(body, position, resultb, 0, resultb.length);
        result = bytes2ToInt(resultb);
        position += length;//当前位置

        length = 20;
        byte[] groupidb = new byte[length];
        System.arraycopy(body, position, groupidb, 0, groupidb.length);
        // The group id is a fixed-width field, and trim removes any leading or trailing NUL or
        // space padding.
        groupid = new String(groupidb).trim();
        position += length;//当前位置
    }

}
