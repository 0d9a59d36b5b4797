/*
 * Decodes a notice that a user left a group, carrying the user id, a 4-byte time value and a
 * 20-byte group id, and forwards all three to onQuitGroupNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 通知退群，如果输入框显示群，所有人广播
 *
 */
public class In0091 extends IncomingMessage {
    private int userid;
    private int createtime;
    private String groupid;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onQuitGroupNotice(this.userid, this.createtime, this.groupid);
    }

    /**
     * Offsets are user id 0-3, time 4-7 and group id 8-27, so the body must hold 28 bytes or
     * arraycopy throws IndexOutOfBoundsException.
     */
    @Override
    public void decode(byte[] bs){
        super.decode(bs);
        int position = 0;
        int length = 4;
        byte[] useridb = new byte[length];
        System.arraycopy(body, position, useridb, 0, useridb.length);
        userid = bytes4ToInt(useridb);
        position += length;//当前位置

        // The second field reuses the first buffer's length of 4 as its width.
        length = useridb.length;
        byte[] createtime_  = new byte[length];
        System.arraycopy(body, position, createtime_ , 0, createtime_ .length);
        createtime = bytes4ToInt(createtime_ );
        position += length;//当前位置

        length = 20;
        byte[] groupidb = new byte[length];
        System.arraycopy(body, position, groupidb, 0, groupidb.length);
        groupid = new String(groupidb).trim();
        position += length;//当前位置
    }
}
