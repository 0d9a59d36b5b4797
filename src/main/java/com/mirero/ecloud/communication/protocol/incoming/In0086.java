/*
 * Decodes a single 4-byte offline message total from the start of the body and reports it to the
 * messenger through onOfflineMessage.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 获取离线消息总数回复
 *
 */
public class In0086 extends  IncomingMessage{

    //离线消息总数
    private int total;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onOfflineMessage(total);
    }

    /**
     * Bytes past the first four are ignored, and fewer than four make arraycopy throw
     * IndexOutOfBoundsException.
     */
    @Override
    public void decode(byte[] bs){
        super.decode(bs);
        int position = 0;
        int length = 4;
        byte[] totalb = new byte[4];
        System.arraycopy(body, position, totalb, 0, totalb.length);
        total = bytes4ToInt(totalb);
        position += length;
    }
}
