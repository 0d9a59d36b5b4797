/*
 * Decodes the reply to a schedule inbox insert, made of a 4-byte result, a one-byte operation type
 * and a 20-byte schedule id, and sends all three to onCreateSchedule.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 日程收件箱插入
 *
 */
public final class In0103 extends IncomingMessage {
    private int result;
    private String schdule_id;
    private int operType;

    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onCreateSchedule(this.result,this.schdule_id,this.operType);
    }

    /**
     * The wire order puts the operation type at byte 4, before the id at bytes 5-24, which is the
     * reverse of the argument order, so the body needs 25 bytes.
     */
    public void decode(byte[] by) {
        super.decode(by);
        int position = 0;
        int length = 4;
        byte[] resultb = new byte[4];
        System.arraycopy(this.body, position, resultb, 0, length);
        position += length;
        result = bytes4ToInt(resultb);

        length = 1;
        byte[] oper = new byte[1];
        System.arraycopy(this.body, position, oper, 0, oper.length);
        position += length;
        operType = oper[0];

        length = 20;
        byte[] schdule = new byte[20];
        System.arraycopy(this.body, position, schdule, 0, schdule.length);
        position += length;
        // trim strips padding from the fixed-width id field.
        schdule_id =  new String(schdule).trim();
    }
}
