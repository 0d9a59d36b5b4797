/*
 * Decodes a notice that a schedule was added into a ScheduleModel, then acknowledges it and passes
 * the model on when the message is handled. messageReceived first sends an Out0105 built from the
 * model's schedule id and only then calls onCreateScheduleNotice, so decode must have run to build
 * the model. The body is a fixed 418-byte header followed by a counted list of 4-byte user ids.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0105;
import com.mirero.ecloud.model.ScheduleModel;

/**
 * 接收添加日程信息通知
 *
 */
public final class In0104 extends IncomingMessage{
    private ScheduleModel model;

    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        //回复已收到日程通知
        Out0105 out0104 = new Out0105(model.getScheduleId());//日程Id
        messenger.send(out0104);
        messenger.onCreateScheduleNotice(this.model);
    }

    /**
     * Offsets are creator 0-3, schedule id 4-23, title 24-84, content 85-385, chat id 386-405,
     * start 406-409, end 410-413, type 414, operation type 415, user count 416-417, and users from
     * 418.
     */
    public void decode(byte[] by) {
        super.decode(by);
        int position = 0;
        int length = 0;
        byte[] creatorIdb = new byte[4];
        byte[] scheduleIdb = new byte[20];
        byte[] titleb = new byte[61];
        byte[] contentb = new byte[301];
        byte[] cahtidb = new byte[20];
        byte[] starttimeb = new byte[4];
        byte[] endtimeb = new byte[4];
        byte[] typeb = new byte[1];
        byte[] operTypeb=new byte[1];
        byte[] usernumb = new byte[2];



        // 创建者Id
        length = 4;
        System.arraycopy(this.body, position, creatorIdb, 0, length);
        position += length;
        int creatorid = bytes4ToInt(creatorIdb);

        // 日程Id
        length = scheduleIdb.length;
        System.arraycopy(this.body, position, scheduleIdb, 0, length);
        position += length;
        // The id and title are left untrimmed here and are trimmed when stored on the model below.
        String scheduleid = new String(scheduleIdb);
        // 日程标题
        length = titleb.length;
        System.arraycopy(this.body, position, titleb, 0, length);
        position += length;
        String title = new String(titleb);

        // 日程内容
        length = contentb.length;
        System.arraycopy(this.body, position, contentb, 0, length);
        position += length;
        String content = new String(contentb).trim();

        //群聊天Id
        length = cahtidb.length;
        System.arraycopy(this.body, position, cahtidb, 0, length);
        position += length;
        String chatid = new String(cahtidb).trim();

        // 开始时间的时间戳
        length = starttimeb.length;
        System.arraycopy(this.body, position, starttimeb, 0, length);
        position += length;
        int starttime = bytes4ToInt(starttimeb);

        // 结束时间时间戳
        length = endtimeb.length;
        System.arraycopy(this.body, position, endtimeb, 0, length);
        position += length;
        int endtime = bytes4ToInt(endtimeb);

        // 日程的类型
        length = typeb.length;
        System.arraycopy(this.body, position, typeb, 0, length);
        position += length;
        byte type = typeb[0];

        // 日程操作类型
        length = operTypeb.length;
        System.arraycopy(this.body, position, operTypeb, 0, length);
        position += length;
        byte operType = operTypeb[0];
        // 用户个数
        length = usernumb.length;
        System.arraycopy(this.body, position, usernumb, 0, length);
        position += length;
        int usernum = bytes2ToInt(usernumb);
        // Caps the count at the number of whole 4-byte ids left, so a declared 10 with 22 bytes
        // after offset 418 keeps 5, and a negative value becomes 0; the loop then never reads past
        // the body.
        usernum = Math.max(0, Math.min(usernum, (this.body.length - position) / 4));

        int[] users = new int[usernum];
        byte[] usericdb = new byte[4];
        int usericdInt = 0;
        // One 4-byte buffer is reused for every id, and each value is stored in users before the
        // next copy overwrites the buffer.
        for (int j = 0; j < usernum; j++) {
            length = usericdb.length;
            System.arraycopy(this.body, position, usericdb, 0, length);
            position += length;
            usericdInt = bytes4ToInt(usericdb);
            users[j] = usericdInt;
        }

        // The model is created only after all reads succeed, and userNum gets the clamped count,
        // which matches the length of users.
        this.model = new ScheduleModel();
        this.model.setCreatorId(creatorid);
        this.model.setScheduleId(scheduleid.trim());
        this.model.setTitle(title.trim());
        this.model.setContent(content);
        this.model.setChatid(chatid.trim());
        this.model.setStarttime(starttime);
        this.model.setEndtime(endtime);
        this.model.setType(type);
        this.model.setUserNum(usernum);
        this.model.setUsers(users);
        this.model.setOperType(operType);
    }
}
