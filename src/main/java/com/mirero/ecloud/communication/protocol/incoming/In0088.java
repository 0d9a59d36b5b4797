/*
 * Decodes the reply to creating a group online, a 2-byte result and a 20-byte group id, and
 * reports both through onScreenGroup.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0087;

/**
 * 回复在线创建群组
 *
 */
public class In0088 extends IncomingMessage {

    private int result;
    private String groupid;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        Out0087 outgoingMessage = (Out0087)this.getOutgoingMessage();
        messenger.onScreenGroup(result, groupid);
    }

    @Override
    public void decode(byte[] bs){
        super.decode(bs);

        int length = 2;
        byte[] resultb = new byte[length];
        System.arraycopy(body, 0, resultb, 0, resultb.length);
        result = bytes2ToInt(resultb);
        // Builds the id directly from offsets 2 to 21 with the default charset, and trim strips
        // NUL padding, so a 6-char id followed by 14 zero bytes yields the 6-char string.
        groupid = new String(body, length, 20).trim();
    }

}
