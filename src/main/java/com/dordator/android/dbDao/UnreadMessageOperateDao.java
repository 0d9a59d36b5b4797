package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.model.response.MailInfoResult;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the lines of the message list (UnreadMessage): one line per module
 * (bizModuleID), user (toUserID) and to-do type (todoType), holding the latest message and the
 * unread count.
 */
public class UnreadMessageOperateDao {
    public final String TAG = "UnreadMessageOperateDao";
    /**
     * 公司邮箱模块id
     */
    public static final int MAIL_MODULE_ID = 1;

    private Dao<UnreadMessage, Integer> unreadDao;
    private Context mContext;
    DatabaseHelper helper = DatabaseHelper.getInstance();

    public UnreadMessageOperateDao(Context context) {
        this.mContext = context;
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            unreadDao = helper.findDao(UnreadMessage.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inserts the line, or updates the stored line with the same _id. A null line is ignored.
     */
    public void createOrupdate(UnreadMessage unreadMsg) throws SQLException {
        if (unreadMsg == null) {
            return;
        }
        unreadDao.createOrUpdate(unreadMsg);
    }

    public void updateUnreadMessage(UnreadMessage unreadMsg) {
        try {
            unreadDao.update(unreadMsg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The line of one module, user and to-do type; null when there is none.
     */
    public UnreadMessage queryUnreadMessage(int bizModuleID, int toUserID, int todoType) throws SQLException {
        QueryBuilder<UnreadMessage, Integer> queryBuilder = unreadDao.queryBuilder();
        queryBuilder.orderBy("_id", true);
        Where<UnreadMessage, Integer> where = queryBuilder.where();
        where.eq("bizModuleID", bizModuleID);
        where.and();
        where.eq("toUserID", toUserID);
        where.and();
        where.eq("todoType", todoType);
        return queryBuilder.queryForFirst();
    }

    /**
     * Every stored line of one module, user and to-do type, oldest first; empty when the query
     * fails.
     */
    public List<UnreadMessage> queryAllUnreadMessage(int bizModuleID, int toUserID, int todoType) {
        List<UnreadMessage> list = new ArrayList<UnreadMessage>();
        try {
            QueryBuilder<UnreadMessage, Integer> queryBuilder = unreadDao.queryBuilder();
            queryBuilder.orderBy("_id", true);
            queryBuilder.where().eq("bizModuleID", bizModuleID).and().eq("toUserID", toUserID)
                    .and().eq("todoType", todoType);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The user's lines of messages that are not to-dos (todoType 0): the pinned ones (orderInTop 1)
     * when top is true, the others when false. Empty when the query fails.
     */
    public List<UnreadMessage> getUnreadMessageNone(int toUserID, boolean top) {
        List<UnreadMessage> list = new ArrayList<UnreadMessage>();
        try {
            QueryBuilder<UnreadMessage, Integer> queryBuilder = unreadDao.queryBuilder();
            queryBuilder.orderBy("updateTime", false);
            Where<UnreadMessage, Integer> where = queryBuilder.where();
            where.eq("toUserID", toUserID);
            where.and();
            where.eq("todoType", 0);
            where.and();
            if (top) {
                where.eq("orderInTop", 1);
            } else {
                where.ne("orderInTop", 1);
            }
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void deleteUnreadMessage(UnreadMessage unreadMsg) {
        try {
            unreadDao.delete(unreadMsg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the lines of one module, user and to-do type and returns how many were removed.
     */
    public int deleteUnreadMessage(int bizModuleID, int toUserID, int todoType) throws SQLException {
        DeleteBuilder<UnreadMessage, Integer> deleteBuilder = unreadDao.deleteBuilder();
        deleteBuilder.where().eq("bizModuleID", bizModuleID).and().eq("toUserID", toUserID)
                .and().eq("todoType", todoType);
        return deleteBuilder.delete();
    }

    /**
     * Deletes the lines of notification messages, keeping the to-do types 1, 2 and 3, as
     * MessageOperateDao.deleteNotidication does with the messages.
     */
    public void deleteNotidication() {
        try {
            DeleteBuilder<UnreadMessage, Integer> deleteBuilder = unreadDao.deleteBuilder();
            deleteBuilder.where().notIn("todoType", 1, 2, 3);
            int deletedCount = deleteBuilder.delete();
            Log.log(TAG, "删除未读消息条数:" + deletedCount);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the message's module line exists and shows this very message (same time, title
     * and link), so that removing the message has to rebuild the line from the messages left.
     */
    public boolean isHas(Message message) throws SQLException {
        UnreadMessage line = queryUnreadMessage(message.biz_module_id, message.receiver_person_id,
                message.todo_type);
        if (line == null) {
            return false;
        }
        String title = message.title == null ? "" : message.title;
        return same(line.sendTime, message.msg_time) && same(line.title, title)
                && same(line.gotoURL, message.goto_url);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Stores the company mail's unread state (GET /mailinfo) as the mail module's line for the
     * user: unread count, latest subject and summary, the mail page link and the time. Like the
     * other messages, nothing is stored while the mail module is not on the user's desktop. A
     * new line keeps its place (orderInTop) once the user moved it.
     */
    public void saveUnreadMail(MailInfoResult result, int userID) {
        try {
            Desktop desk = new DesktopDao(mContext).getMessageDesktopAttr(MAIL_MODULE_ID);
            if (desk == null) {
                Log.log(TAG, "桌面无邮箱模块，不保存邮件信息");
                return;
            }
            UnreadMessage mail = queryUnreadMessage(MAIL_MODULE_ID, userID, 0);
            if (mail == null) {
                mail = new UnreadMessage();
                mail.bizModuleID = MAIL_MODULE_ID;
                mail.toUserID = userID;
                mail.todoType = 0;
                mail.orderInTop = 0;
                mail.sendTime = "";
                mail.updateTime = "";
            }
            mail.typeID = desk.type;
            mail.moduleIcon = desk.message_icon;
            mail.setModuleName(desk.getname());
            mail.moduleName_en = desk.name_en;
            mail.count = result.count;
            mail.title = result.title == null ? "" : result.title;
            mail.content = result.content;
            mail.gotoURL = result.url;
            if (result.time != null) {
                mail.sendTime = result.time;
                mail.updateTime = result.time;
            }
            unreadDao.createOrUpdate(mail);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
