/*
 * Decodes the reply to adding fixed groups online, a 4-byte result and a 2-byte count, and logs
 * each under the tag In0082.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 回复在线新增固定群
 *
 */
public class In0082 extends IncomingMessage {

    private int result;
    private int groupNumber ;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();

    }

    /**
     * The body needs 6 bytes, and the count is read from offsets 4 and 5 through the 2-byte
     * helper.
     */
    @Override
    public void decode(byte[] bs){
        super.decode(bs);
        int position = 0;
        int length = 4;
        byte[] resultb = new byte[length];
        System.arraycopy(body, position, resultb, 0, resultb.length);
        result = bytes4ToInt(resultb);
        position += length;
        // Logs at info level through android.util.Log, so these values reach logcat on every
        // decode.
        Log.i("In0082", "result="+result);

        length = 2;
        byte[] groupNumberb = new byte[2];
        System.arraycopy(body, position, groupNumberb, 0, groupNumberb.length);
        groupNumber = bytes2ToInt(groupNumberb);
        position += length;
        Log.i("In0082", "新增的固定群组数="+groupNumber);

    }

}
