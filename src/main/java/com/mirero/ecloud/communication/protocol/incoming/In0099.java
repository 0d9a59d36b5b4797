/*
 * Decodes a notice of the company's latest organisation update times: a company id followed by
 * four 4-byte timestamps for departments, department-user links, users and fixed groups. All five
 * values are read in order from fixed offsets and passed together to the messenger's
 * onCompLastTimeNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 公司组织架构最后更新时间通知
 *
 */
public final class In0099 extends IncomingMessage {

    /**
     * 公司id
     */
    private int compid;
    /**
     * 部门最后更新时间
     */
    private int dtimestamp;
    /**
     * 部门用户中间表最后更新时间
     */
    private int dutimestamp;
    /**
     * 用户最后更新信息
     */
    private int utimestamp;
    /**
     * 固定群组操作最后时间
     */
    private int vgutimestamp;

    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        // The arguments follow the wire order of the fields.
        messenger.onCompLastTimeNotice(this.compid,
                this.dtimestamp, this.dutimestamp, this.utimestamp, this.vgutimestamp);

    }

    /**
     * Offsets run 0, 4, 8, 12 and 16, so the body needs 20 bytes; each step takes its length from
     * the previous 4-byte buffer, which keeps the stride at 4.
     */
    public void decode(byte[] bs){
        super.decode(bs);

        int position = 0;
        int length = 4;
        byte[] compidb = new byte[4];
        System.arraycopy(body, position, compidb, 0, length);
        compid = bytes4ToInt(compidb);
        position += length;//当前位置

        length = compidb.length;
        byte[] dtimestampb = new byte[4];
        System.arraycopy(body, position, dtimestampb, 0, length);
        dtimestamp = bytes4ToInt(dtimestampb);
        position += length;//当前位置

        length = dtimestampb.length;
        byte[] dutimestampb = new byte[4];
        System.arraycopy(body, position, dutimestampb, 0, length);
        dutimestamp = bytes4ToInt(dutimestampb);
        position += length;//当前位置

        length = dutimestampb.length;
        byte[] utimestampb = new byte[4];
        System.arraycopy(body, position, utimestampb, 0, length);
        utimestamp = bytes4ToInt(utimestampb);
        position += length;//当前位置

        length = utimestampb.length;
        byte[] vgutimestampb = new byte[4];
        System.arraycopy(body, position, vgutimestampb, 0, length);
        // The last field, read from bytes 16-19, is the fixed-group timestamp.
        vgutimestamp = bytes4ToInt(vgutimestampb);
        position += length;//当前位置
    }

}
