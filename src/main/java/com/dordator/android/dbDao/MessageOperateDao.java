package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageOperateDao {
    public final String TAG = "MessageOperateDao";

    private Dao<Message, Integer> msgDao;
    /**
     * Starts from the context-free singleton lookup; if that yields null, the constructor falls
     * back to the context-taking variant.
     */
    DatabaseHelper helper = DatabaseHelper.getInstance();

    public MessageOperateDao(Context context) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            msgDao = helper.findDao(Message.class);
        } catch (SQLException e) {
            // A missing DAO is turned into an unchecked exception, so a constructed instance
            // always holds a usable msgDao.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the _id of the first row whose partner matches, as a string. It returns null when no
     * row matches, and keeps the initial empty string when the first row has no columns or the
     * query throws, so callers must tell null apart from "".
     */
    public String findExist(String partner) {
        String exist = "";
        try {
            GenericRawResults<String[]> results = msgDao.queryRaw("select _id from Message where partner=?", partner);
            List<String[]> listStr = results.getResults();
            if (listStr.size() > 0) {
                String[] strResult = listStr.get(0);
                if (strResult.length > 0) {
                    exist = strResult[0];
                }
            } else {
                exist = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Looks up the first row for this notification and recipient through queryMessage, which
     * swallows its own SQL errors, and then deletes that object.
     */
    public void delete(int notificationId, int toUserID) throws SQLException {
        Message message = queryMessage(notificationId, toUserID);
        msgDao.delete(message);
    }

    public void update(Message msg) {
        try {
            msgDao.update(msg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the first row matching both notificationID and toUserID, or null when nothing matches
     * or the query fails.
     */
    public Message queryMessage(int notificationID, int toUserID) {
        Message message = null;
        try {
            message = msgDao.queryBuilder().where().eq("notificationID", notificationID).and().eq("toUserID", toUserID).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Besides returning the first match's _id, this removes every further match, collapsing
     * duplicates to one row. For example, three matching rows yield the first row's _id and delete
     * the other two; no match yields -1.
     */
    public int queryMessageID(int notificationID, int toUserID) {
        int messageID = -1;
        List<Message> list = new ArrayList<Message>();
        try {
            list = msgDao.queryBuilder().where().eq("notificationID", notificationID).and().eq("toUserID", toUserID).query();
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    messageID = list.get(i)._id;
                } else {
                    msgDao.delete(list.get(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageID;
    }

    /**
     * Inserts the message, or updates it when a row with the same id already exists.
     */
    public void createOrupdate(final Message msg) throws SQLException {
        msgDao.createOrUpdate(msg);
    }

    /**
     * Deletes all rows for one recipient and business module and returns how many were removed.
     * The lock is held only on this DAO instance.
     */
    public synchronized int deleteMessage(int moduleType, int userId) throws SQLException {
        DeleteBuilder<Message, Integer> deleteBuilder = msgDao.deleteBuilder();
        Where<Message, Integer> where = deleteBuilder.where();
        where.eq("toUserID", userId);
        where.and();
        where.eq("bizModuleID", moduleType);
        PreparedDelete<Message> pre = deleteBuilder.prepare();
        return msgDao.delete(pre);
    }

    public int getUnreadToDoCount(int userId) {
        int count = 0;
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", userId);
            where.and();
            where.eq("todoType", 1);
            where.and();
            where.eq("isRead", 0);//1为已读，0为未读
            PreparedQuery<Message> pre = queryBuilder.prepare();
            List<Message> list = msgDao.query(pre);
            if (list != null) {
                count = list.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public List<Message> getToDoMessage(int typeId, int userId, long pageIndex, long pageSize) {
        List<Message> list = new ArrayList<Message>();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);
            // pageIndex is 1-based: pageIndex 2 with pageSize 20 gives limit 20 and offset 20,
            // i.e. rows 21 to 40. Zero or negative returns every row.
            if (pageIndex > 0) {
                queryBuilder.limit(pageSize);
                queryBuilder.offset((pageIndex - 1) * pageSize);
            }
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", userId);
            where.and();
            where.eq("todoType", typeId);
            PreparedQuery<Message> pre = queryBuilder.prepare();
            list = msgDao.query(pre);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Passes -1 as the page index so that paging is skipped, then counts the entries with is_read
     * equal to 0 in memory rather than in SQL.
     */
    public int allToDoUnreadCount(int typeId, int userId) {
        int count = 0;
        List<Message> list = getToDoMessage(typeId, userId, -1, -1);
        for (Message message : list) {
            if (message.is_read == 0) {
                count++;
            }
        }
        return count;
    }

    public synchronized Message getToDoMessage(int userId) {
        Message msg = new Message();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", userId);
            where.and();
            where.eq("todoType", 1);
            PreparedQuery<Message> pre = queryBuilder.prepare();
            msg = msgDao.queryForFirst(pre);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Matches the search text anywhere in title through LIKE, so any % or _ inside queryStr also
     * acts as a wildcard. Results are limited to the user and sorted newest first.
     */
    public List<Message> getMessageSearchResult(String queryStr, int userId) {
        List<Message> list = new ArrayList<Message>();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);
            Where<Message, Integer> where = queryBuilder.where();
            where.like("title", "%" + queryStr + "%");
            where.and();
            where.eq("toUserID", userId);
            PreparedQuery<Message> pre = queryBuilder.prepare();
            list = msgDao.query(pre);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Message> getOtherMessages(int pageType, int moduleType, int userId, int pageIndex) {
        List<Message> list = new ArrayList<Message>();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);
            // The page size is fixed at 10: pageIndex 3 gives offset 20 and rows 21 to 30. A
            // pageIndex of zero or below returns all matches.
            if (pageIndex > 0) {
                queryBuilder.limit(10L);
                queryBuilder.offset((pageIndex - 1) * 10L);
            }
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", userId);
            where.and();
            where.eq("typeID", pageType);
            where.and();
            where.eq("bizModuleID", moduleType);
            PreparedQuery<Message> pre = queryBuilder.prepare();
            list = msgDao.query(pre);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void deleteNotidication() {
        try {
            DeleteBuilder<Message, Integer> deleteBuilder = msgDao.deleteBuilder();
            deleteBuilder.where().notIn("todoType", 1, 2, 3);
            PreparedDelete<Message> pre = deleteBuilder.prepare();
            int deletedCount = msgDao.delete(pre);
            Log.log(TAG, "删除消息通知条数:" + deletedCount);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks all of one user's rows in a business module as read in a single UPDATE statement.
     */
    public void updateAll(int bizModuleId, int userId) {
        UpdateBuilder<Message, Integer> updateBuilder = msgDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("isRead", 1).where()
                    .eq("toUserID", userId).and().eq("bizModuleID", bizModuleId);
            PreparedUpdate<Message> pre = updateBuilder.prepare();
            msgDao.update(pre);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Message getMaxUpdateTime(int moduleType, int userId, int type) {
        Message msg = new Message();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", userId);
            where.and();
            where.eq("todoType", type);
            where.and();
            where.eq("bizModuleID", moduleType);
            PreparedQuery<Message> pre = queryBuilder.prepare();
            msg = msgDao.queryForFirst(pre);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
