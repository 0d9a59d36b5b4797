package com.callelin.MobileOA.dbDao;

import android.content.Context;

import com.callelin.MobileOA.DBmodel.Message;
import com.callelin.MobileOA.db.DatabaseHelper;
import com.callelin.MobileOA.utility.Log;
import com.j256.ormlite.dao.Dao;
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

    /**
     * Taken from the no-argument getInstance; when that yields null, the constructor falls back to
     * the Context overload.
     */
    DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<Message, Integer> msgDao;

    public MessageOperateDao(Context mContext) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(mContext);
            }
            // If findDao throws, the exception is only printed and msgDao stays null.
            msgDao = helper.findDao(Message.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据分类条件分类查询所有消息
     *
     * @param todoType
     * @param page
     * @param num
     * @return
     */
    public List<Message> getToDoMessage(int todoType, int toUserID, long page, long num) {
        List<Message> messages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);
            // Paging applies only when page is positive, and pages are 1-based: page 3 with num 20
            // gives offset 40 and limit 20, returning rows 41 to 60. A page of zero or less
            // returns every matching row, which allToDoUnreadCount relies on by passing -1.
            if (page > 0) {
                queryBuilder.limit(num);
                queryBuilder.offset((page - 1) * num);
            }
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", toUserID).and().eq("todoType", todoType);
            PreparedQuery<Message> pq = queryBuilder.prepare();
            messages = msgDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    public void updateAll(int moduleId,int userId) {
        UpdateBuilder<Message, Integer> update = msgDao.updateBuilder();
        try {
            // Marks every message of this user in this module as read in one UPDATE that sets
            // isRead to 1, without loading the rows.
            update.updateColumnValue("isRead", 1).where().eq("toUserID",userId).and().eq("bizModuleID", moduleId);
            PreparedUpdate<Message> p = update.prepare();
            msgDao.update(p);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*
    *
    * 根据toUserID查询消息中的最小更改时间
    * */
    public Message getMinUpdateTime(int moduleId, int userId) {
        Message message = new Message();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            // Ascending sendTime puts the oldest message of this user in this module first.
            queryBuilder.orderBy("sendTime", true);
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", userId).and().eq("bizModuleID", moduleId);
            PreparedQuery<Message> pq = queryBuilder.prepare();
            // queryForFirst yields null when nothing matches; the fresh Message created above is
            // returned only if the query throws.
            message = msgDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 根据toUserID查询分类中所有未读的消息数
     *
     * @param todoType
     * @param toUserID
     * @return
     */
    public int allToDoUnreadCount(int todoType, int toUserID) {
        int count = 0;
        // Loads every row of the category without paging and counts the rows whose is_read is 0 in
        // memory, so the cost grows with the number of stored messages.
        List<Message> messages = getToDoMessage(todoType, toUserID, -1, -1);
        for (Message msg : messages) {
            if (msg.is_read == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 当删除通知时，删除非待办 社区消息
     */
    public void deleteNotidication() {
        try {
            DeleteBuilder<Message, Integer> deleteBuilder = msgDao.deleteBuilder();
            deleteBuilder.where()
                    .notIn("todoType", 1, 2, 3);
            PreparedDelete<Message> pq = deleteBuilder.prepare();
            int c = msgDao.delete(pq);
            Log.log("AAA", "删除消息通知条数:" + c);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取所有未读的待办数
     *
     * @param toUserID
     * @return
     */
    public int getUnreadToDoCount(int toUserID) {
        int count = 0;
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            Where<Message, Integer> where = queryBuilder.where();
            where.and(where.eq("toUserID", toUserID),
                    where.or(where.eq("todoType", 1), where.eq("todoType", 2)), where.eq("isRead", 0));
            PreparedQuery<Message> pq = queryBuilder.prepare();
            List<Message> messages = msgDao.query(pq);
            if (messages != null) {
                count = messages.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 根据分类条件获取
     * 最新的待办事项
     *
     * @param
     * @return
     */
    public synchronized Message getToDoMessage(int toUserID) {
        Message message = new Message();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", toUserID).and()
                    .eq("todoType", 1);
            PreparedQuery<Message> pq = queryBuilder.prepare();
            message = msgDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 获取消息查询结果
     *
     * @return
     */
    public List<Message> getMessageSearchResult(String keyWord, int userId) {
        List<Message> messages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);
            // The keyword is wrapped in % for a substring match on title; a % or _ inside the
            // keyword also acts as a LIKE wildcard.
            Where<Message, Integer> where = queryBuilder.where();
            where.like("title", "%" + keyWord + "%").and().eq("toUserID", userId);
            PreparedQuery<Message> pq = queryBuilder.prepare();
            messages = msgDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 根据消息类型和模块分页获取其他消息
     *
     * @param
     * @return
     */
    public List<Message> getOtherMessages(int tyepId, int moduleId, int userId, int skip) {
        List<Message> messages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);
            // Uses a fixed page size of 10 with a 1-based skip: skip 2 gives offset 10 and returns
            // rows 11 to 20. A skip of zero or less returns every matching row.
            if (skip > 0) {
                queryBuilder.limit((long) 10);
                queryBuilder.offset((long) (skip - 1) * 10);
            }
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", userId)
                    .and().eq("typeID", tyepId).and().eq("bizModuleID", moduleId);
            PreparedQuery<Message> pq = queryBuilder.prepare();
            messages = msgDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    public void update(Message msg) {
        try {
            msgDao.update(msg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入或更新消息
     *
     * @param msg
     * @throws SQLException
     */
    public void createOrupdate(Message msg) throws SQLException {

        // Unlike most methods here, a SQLException propagates to the caller.
        msgDao.createOrUpdate(msg);
    }

    /**
     * 根据notification获取消息id
     *
     * @param notificationId
     * @return
     */
    public int queryMessageID(int notificationId) {

        Message msg = new Message();
        try {
            msg = msgDao.queryBuilder().where().eq("notificationID", notificationId).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // With no matching row the query yields null, so -1 is returned; if the query throws, the
        // fresh Message stays and its default _id is returned.
        return msg != null ? msg._id : -1;
    }

    /**
     * 根据notification获取消息
     *
     * @param notificationId
     * @return
     */
    public Message queryMessage(int notificationId) {

        Message msg = null;
        try {
            msg = msgDao.queryBuilder().where().eq("notificationID", notificationId).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Returns null both when no row matches and when the query throws.
        return msg;
    }

    /**
     * 根据用户userID删除某个模块消息
     *
     * @return
     */
    public synchronized int deleteMessage(int moduleID, int userId) throws SQLException {
        // Removes every message of the user in the given module and returns the number of deleted
        // rows; errors propagate to the caller.
        DeleteBuilder<Message, Integer> deleteBuilder = msgDao.deleteBuilder();
        Where<Message, Integer> where = deleteBuilder.where();
        where.eq("toUserID", userId);
        where.and();
        where.eq("bizModuleID", moduleID);
        PreparedDelete<Message> pd = deleteBuilder.prepare();
        int deleteId = msgDao.delete(pd);
        return deleteId;
    }

    public void delete(int notificationId) throws SQLException {
        // Looks the row up by notificationID and then deletes that object; queryMessage returns
        // null when nothing matches.
        Message msg = queryMessage(notificationId);
        msgDao.delete(msg);
    }

    /**
     * 根据partner查询消息是否存在
     *
     * @param partner
     * @return
     */
    public String findExist(String partner) {

        String str = "";
        try {
            // Raw SQL with partner bound as a parameter; only the first column of the first row is
            // used.
            List<String[]> lists = msgDao.queryRaw("select _id from Message where partner=?", String.valueOf(partner)).getResults();

            // Returns that _id as text. It returns null when no row matches, and the empty string
            // when the query throws or the row has no columns.
            if (lists.size() > 0) {
                String[] strs = lists.get(0);
                if (strs.length > 0) {
                    str = strs[0];
                }
            } else {
                str = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return str;

    }

}
