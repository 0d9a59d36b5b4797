package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.im.collection.LoadCollectionChatContent;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.UserShortInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Data access for the im_chat_content, im_chat_collection and im_chat tables. Every query closes
 * its cursor before the method returns. The name and sex of each sender are looked up from the
 * organization data.
 */
public final class ChatDAO {

    private Context context = ECloudApp.i();

    private DatabaseHelper helper = DatabaseHelper.getInstance(context);

    /**
     * 获取指定会话的图片消息（contenttype = 1）一览
     */
    public ArrayList<ChatContentModel> getChatContentModelImage(String chatid, int ownerId) {
        ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");

        // No ORDER BY is given, so rows come in whatever order SQLite returns.
        String findByConditionSQL = "select * from im_chat_content where chatid = ? and ownerid = ? and contenttype = 1";

        Cursor cursor = db.rawQuery(findByConditionSQL, new String[]{chatid, String.valueOf(ownerId)});
        ChatContentModel model;
        while (cursor.moveToNext()) {
            model = new ChatContentModel();
            model.setId(getInt(cursor, "_id"));
            model.setChatid(getString(cursor, "chatid"));
            model.setUserid(getInt(cursor, "userid"));
            model.setContent(getString(cursor, "content"));
            model.setContenttype(getInt(cursor, "contenttype"));
            model.setChattime(getInt(cursor, "chattime"));
            model.setReadflag(getInt(cursor, "readflag"));
            model.setSendflag(getInt(cursor, "sendflag"));
            model.setReceipt(getInt(cursor, "receipt"));
            model.setMsgid(getLong(cursor, "msg_id"));
            model.setAttachment(getString(cursor, "attachment"));
            model.setAttachmentName(getString(cursor, "attachment_name"));
            model.setAttachmentUrl(getString(cursor, "attachment_url"));
            model.setAttachmentSize(getInt(cursor, "attachment_size"));
            model.setListenflag(getInt(cursor, "listenflag"));
            model.setIsthumbnail(getInt(cursor, "isthumbnail"));
            list.add(model);
        }
        cursor.close();
        return list;
    }

    public void loadChatContent(int chatId, ChatContentModel model) {
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        String findByConditionSQL = "select * from im_chat_content where _id=" + chatId;
        Cursor cursor = db.rawQuery(findByConditionSQL, null);
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        // The passed model is filled in place. If no row has this _id, the model is left
        // untouched.
        while (cursor.moveToNext()) {
            model.setId(getInt(cursor, "_id"));
            model.setMsgid(getLong(cursor, "msg_id"));
            model.setChatid(getString(cursor, "chatid"));
            model.setUserid(getInt(cursor, "userid"));
            model.setContent(getString(cursor, "content"));
            model.setMessage(getString(cursor, "message"));
            model.setContenttype(getInt(cursor, "contenttype"));
            model.setChattime(getInt(cursor, "chattime"));
            model.setAttachment(getString(cursor, "attachment"));
            model.setAttachmentName(getString(cursor, "attachment_name"));
            model.setAttachmentUrl(getString(cursor, "attachment_url"));
            model.setAttachmentSize(getInt(cursor, "attachment_size"));
            model.setReadflag(getInt(cursor,"readflag"));
            model.setSendflag(getInt(cursor, "sendflag"));
            model.setReceipt(getInt(cursor, "receipt"));
            model.setMsgid(getLong(cursor,"msg_id"));
            model.setListenflag(getInt(cursor, "listenflag"));
            model.setFromToFlag(getInt(cursor, "fromToFlag"));
            model.setYhbyReadTag(getInt(cursor, "yhby_read_tag"));
            model.setMsgType(getInt(cursor, "msg_type"));
            model.setSrcMsgid(getLong(cursor, "yhwy_src_msg_id"));
            model.setIsthumbnail(getInt(cursor, "isthumbnail"));
            model.setRobot_flag(getInt(cursor, "robot_flag"));
            model.setAgent_flag(getInt(cursor, "robot_agent"));
            // Every occurrence of "/example_ecloud/" in the path becomes "/CTX/". A null
            // attachment stays null.
            if (model.getAttachment() != null) {
                model.setAttachment(model.getAttachment().replace("/example_ecloud/", "/CTX/"));
            }
            // Unread count equals total members minus those with read flag 1, stored as a string.
            // For 10 members with 7 read, it is "3".
            if (model.getFromToFlag() == 2) {//星云，计算总数减去已读数量，剩下的就是未读数
                model.setYhbyCount(YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(model.getMsgid())) - YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(model.getMsgid()), 1) +"" );
            }

            UserShortInfo userShortInfo = organizationDAO.getUserShortInfo(model.getUserid());
            // When the user is not found in the organization data, the name falls back to the
            // unkown string resource and sex to 1.
            if (userShortInfo == null) {
                model.setUsername(context.getResources().getString(R.string.unkown));
                model.setUserSex(1);
            } else {
                model.setUsername(userShortInfo.getUsername());
                model.setUserSex(userShortInfo.getSex());
            }
        }
        cursor.close();
    }

    public void deleteChatContent(String chatid, int chatContentId) {
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        db.delete("im_chat_content", "_id = ?", new String[]{String.valueOf(chatContentId)});

        // After the delete, this finds the newest remaining row of the chat by _id, to refresh
        // that chat's summary in im_chat.
        String findMaxSQL = "select _id,content,contenttype," +
                "chattime from im_chat_content where _id=(select max(_id) from im_chat_content where chatid=?)";
        // The read uses the same helper after the delete, so the deleted row is no longer seen.
        db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(findMaxSQL, new String[]{String.valueOf(chatid)});
        // If the chat has no rows left, im_chat is left as it was.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            int maxId = cursor.getInt(cursor.getColumnIndex("_id"));
            // The summary is rewritten only when the newest remaining row differs from the deleted
            // id.
            if (maxId != chatContentId) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int contenttype = cursor.getInt(cursor.getColumnIndex("contenttype"));
                String chattime = cursor.getString(cursor.getColumnIndex("chattime"));
                ContentValues values = new ContentValues();
                values.put("content", content);
                values.put("contenttype", contenttype);
                values.put("chattime", chattime);
                db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
                db.update("im_chat",
                        values,
                        "chatid=?",
                        new String[]{chatid});
            }
        }
        cursor.close();
    }

    public void deleteCollectionContent(int id){
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        db.delete("im_chat_collection", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * This overload matches on msg_id. The int overload above matches on _id, so passing an int
     * picks that one instead.
     */
    public void deleteCollectionContent(long msg_id){
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        db.delete("im_chat_collection", "msg_id = ?", new String[]{String.valueOf(msg_id)});
    }

    public ChatFavoriteModel getCollectionContentModel(int id) {
        // Null is returned when no collection row has this _id.
        ChatFavoriteModel mode = null;
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        String whereParam = "_id = ?";
        Cursor cursor = db.query("im_chat_collection", null, whereParam, new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            mode = new ChatFavoriteModel();
            mode.setId(getInt(cursor, "_id"));
            mode.setUserid(getInt(cursor, "userid"));
            mode.setUpdatetime(getInt(cursor, "updatetime"));
            mode.setUpdatetype(getInt(cursor, "updatetype"));
            mode.setSerder(getInt(cursor, "serder"));
            mode.setIsgroup(getInt(cursor, "isgroup"));
            mode.setGroupid(getString(cursor, "groupid"));
            mode.setMsg_id(getLong(cursor, "msg_id"));
            mode.setSendtime(getString(cursor, "sendtime"));
            mode.setFileName(getString(cursor, "fileName"));
            mode.setFilelen(getString(cursor, "filelen"));
            mode.setFileattachment(getString(cursor, "filepath"));
            mode.setFileurl(getString(cursor, "fileurl"));
            mode.setMessage(getString(cursor, "message"));
            mode.setContent(getString(cursor, "content"));
            mode.setMsg_size(getInt(cursor, "msgsize"));
            mode.setMsg_type(getInt(cursor, "msgtype"));
            mode.setMsg_type(getInt(cursor, "msgtype"));
            mode.setIsthumbnail(getInt(cursor, "isthumbnail"));
            UserShortInfo userShortInfo = organizationDAO.getUserShortInfo(mode.getSerder());
            if (userShortInfo == null) {
                mode.setUsername(context.getResources().getString(R.string.unkown));
                mode.setUserSex(1);
            } else {
                mode.setUsername(userShortInfo.getUsername());
                mode.setUserSex(userShortInfo.getSex());
            }

            // Every occurrence of "/example_ecloud/" in the file path becomes "/CTX/". A null path
            // stays null.
            if (mode.getFileattachment() != null) {
                mode.setFileattachment(mode.getFileattachment().replace("/example_ecloud/", "/CTX/"));
            }
        }
        cursor.close();
        return mode;
    }

    public void loadHistoryChatContent(String chatid, int pageSize, int queryIndex, String queryString, List<ChatContentModel> list, int ownerId, int lastDate) {
        String sql = "select * from im_chat_content where chatid=? and ownerid=" + ownerId;
        String[] params = new String[]{String.valueOf(chatid)};
        if (!TextUtils.isEmpty(queryString)) {
            // The params array is replaced so that its two entries line up, in order, with the
            // chatid and LIKE placeholders. The search text is trimmed and wrapped in % for a
            // substring match. A null or empty queryString adds no filter.
            params = new String[]{String.valueOf(chatid), "%" + queryString.trim() + "%"};
            sql += " and content like ?";
        }
        // Paging is zero-based, so pageSize 20 and queryIndex 2 skip 40 rows.
        sql += " order by chattime asc,_id desc " + " limit " + pageSize + " offset " + pageSize * queryIndex;

        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(sql, params);
        ChatContentModel model;
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        // The anchor starts from the caller's lastDate. A value of 0 means no earlier date, and
        // the first row then sets it.
        int pretime = lastDate;
        while (cursor.moveToNext()) {
            model = new ChatContentModel();
            model.setId(getInt(cursor, "_id"));
            model.setChatid(getString(cursor, "chatid"));
            model.setUserid(getInt(cursor, "userid"));
            model.setContent(getString(cursor, "content"));
            model.setContenttype(getInt(cursor, "contenttype"));
            int chattime = getInt(cursor, "chattime");
            model.setChattime(chattime);
            // The date is computed from the anchor before it is updated below.
            model.setChatdate(getHistoryLastDate(pretime, chattime));
            if(pretime == 0) {
                pretime = chattime;
            }
            model.setAttachment(getString(cursor, "attachment"));
            model.setAttachmentName(getString(cursor, "attachment_name"));
            model.setAttachmentUrl(getString(cursor, "attachment_url"));
            model.setAttachmentSize(getInt(cursor, "attachment_size"));
            model.setReadflag(getInt(cursor, "readflag"));
            model.setSendflag(getInt(cursor, "sendflag"));
            model.setIsthumbnail(getInt(cursor, "isthumbnail"));

            if (model.getAttachment() != null) {
                model.setAttachment(model.getAttachment().replace("/example_ecloud/", "/CTX/"));
            }
            UserShortInfo userShortInfo = organizationDAO.getUserShortInfo(model.getUserid());
            if (userShortInfo == null) {
                model.setUsername(context.getResources().getString(R.string.unkown));
                model.setUserSex(1);
            } else {
                model.setUsername(userShortInfo.getUsername());
                model.setUserSex(userShortInfo.getSex());
            }
            model.setMsgid(getLong(cursor, "msg_id"));
            model.setReceipt(getInt(cursor, "receipt"));
            model.setFromToFlag(getInt(cursor, "fromToFlag"));
            model.setMsgType(getInt(cursor, "msg_type"));
            // Unread count equals total members minus those with read flag 1, for example 10 - 7 =
            // "3".
            if (model.getFromToFlag() == 2) {//星云，计算总数减去已读数量，剩下的就是未读数
                int yhbyTotalCount = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(model.getMsgid()));
                int yhbyReadCount = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(model.getMsgid()), 1);
                model.setYhbyCount((yhbyTotalCount - yhbyReadCount) + "");
            }
            list.add(model);
            // The anchor moves only when it is more than 180 ahead of this row's chattime. With
            // pretime 1000 and chattime 700, the gap is 300 and the anchor becomes 700.
            if((pretime - chattime) > 180) {
                pretime = chattime;
            }
        }
        cursor.close();
    }

    /**
     * 加载指定type的收藏列表
     */
    public void loadCollectionChatContent(int pageSize, int queryIndex, LoadCollectionChatContent.HistoryModel historyModel, List<ChatFavoriteModel> list,int Myid ,int lastDate) {
        int queryType = historyModel.type;
        String queryString = historyModel.queryParam;
        String sql;
        // Type 10 lists every collection entry of the user. Type 4 also takes msgtype 3. Any other
        // type matches msgtype exactly.
        if (queryType == 10) {
            sql = "select * from im_chat_collection where userid=" + Myid;
        }else if (queryType == 4) {
            sql = "select * from im_chat_collection where (msgtype=" + queryType +" or msgtype=3) and userid="+Myid;
        }else{
            sql = "select * from im_chat_collection where msgtype=" + queryType+" and userid="+Myid;
        }

        // With no search text the SQL has no placeholder, so no arguments are bound.
        String[] params = null;
        if (!TextUtils.isEmpty(queryString)) {
            params = new String[]{"%" + queryString.trim() + "%"};
            sql += " and message like ?";
        }
        // Newest updates come first. Paging is zero-based, as in the chat history query.
        sql += " order by updatetime desc limit " + pageSize + " offset " + pageSize * queryIndex;
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(sql, params);
        ChatFavoriteModel model;
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        while (cursor.moveToNext()) {
            model = new ChatFavoriteModel();
            model.setId(getInt(cursor, "_id"));
            model.setUserid(getInt(cursor, "userid"));
            model.setUpdatetime(getInt(cursor, "updatetime"));
            model.setUpdatetype(getInt(cursor, "updatetype"));
            model.setSerder(getInt(cursor, "serder"));
            model.setIsgroup(getInt(cursor, "isgroup"));
            model.setGroupid(getString(cursor, "groupid"));
            model.setMsg_id(getLong(cursor, "msg_id"));
            model.setSendtime(getString(cursor, "sendtime"));
            model.setFileName(getString(cursor, "fileName"));
            model.setFilelen(getString(cursor, "filelen"));
            model.setFileattachment(getString(cursor, "filepath"));
            model.setFileurl(getString(cursor, "fileurl"));
            model.setMessage(getString(cursor, "message"));
            model.setContent(getString(cursor, "content"));
            model.setMsg_size(getInt(cursor, "msgsize"));
            model.setMsg_type(getInt(cursor, "msgtype"));
            model.setIsthumbnail(getInt(cursor, "isthumbnail"));
            UserShortInfo userShortInfo = organizationDAO.getUserShortInfo(model.getSerder());
            if (userShortInfo == null) {
                model.setUsername(context.getResources().getString(R.string.unkown));
                model.setUserSex(1);
            } else {
                model.setUsername(userShortInfo.getUsername());
                model.setUserSex(userShortInfo.getSex());
            }
            list.add(model);
        }
        cursor.close();
    }

    /**
     * 加载指定chatid的最近limitCount条消息，已在id集合中的消息跳过
     */
    public void loadNewChatContent(String chatId, int myId, List<ChatContentModel> list, int limitCount, HashSet<Integer> id) {
        // The inner query takes the newest limitCount rows by chattime, then _id. The outer query
        // puts them back in ascending order, so the list runs oldest to newest. With 50 matching
        // rows and limitCount 20, rows 31 to 50 come back in that order.
        String sql = "select * from (select * from im_chat_content where chatid=? and ownerid=? order by chattime desc,_id desc " +
                " limit "+ limitCount + " offset 0)" + " " +
                "b order by chattime asc,_id asc";
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(sql, new String[]{chatId,String.valueOf(myId)});
        ChatContentModel model;
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        int tempTime = 0;
        while (cursor.moveToNext()) {
            model = new ChatContentModel();
            int _id = getInt(cursor, "_id");
            // The caller's set is updated here, so a row already loaded by an earlier call is
            // skipped and never added twice.
            if(id.contains(_id)) {
                continue;
            }
            id.add(_id);
            model.setId(_id);
            model.setMsgid(getLong(cursor, "msg_id"));
            model.setChatid(getString(cursor, "chatid"));
            model.setUserid(getInt(cursor, "userid"));
            model.setContent(getString(cursor, "content"));
            model.setMessage(getString(cursor, "message"));
            model.setContenttype(getInt(cursor, "contenttype"));
            int chatTime = getInt(cursor, "chattime");
            model.setChattime(chatTime);
            // This receives the anchor from before this row, so the row that moves the anchor is
            // compared with the old value.
            model.setChatdate(getFristDate(tempTime, chatTime));
            model.setAttachment(getString(cursor, "attachment"));
            model.setAttachmentName(getString(cursor, "attachment_name"));
            model.setAttachmentUrl(getString(cursor, "attachment_url"));
            model.setAttachmentSize(getInt(cursor, "attachment_size"));
            model.setReadflag(getInt(cursor,"readflag"));
            model.setSendflag(getInt(cursor, "sendflag"));
            model.setIsthumbnail(getInt(cursor, "isthumbnail"));

            if (model.getAttachment() != null) {
                model.setAttachment(model.getAttachment().replace("/example_ecloud/", "/CTX/"));
            }

            UserShortInfo userShortInfo = organizationDAO.getUserShortInfo(model.getUserid());
            if (userShortInfo == null) {
                model.setUsername(context.getResources().getString(R.string.unkown));
                model.setUserSex(1);
            } else {
                model.setUsername(userShortInfo.getUsername());
                model.setUserSex(userShortInfo.getSex());
            }
            model.setListenflag(getInt(cursor, "listenflag"));
            model.setMsgid(getLong(cursor, "msg_id"));
            model.setReceipt(getInt(cursor, "receipt"));
            model.setFromToFlag(getInt(cursor, "fromToFlag"));
            model.setYhbyReadTag(getInt(cursor, "yhby_read_tag"));
            model.setMsgType(getInt(cursor, "msg_type"));
            // Unread count equals total members minus those with read flag 1, for example 10 - 7 =
            // "3".
            if (model.getFromToFlag() == 2) {
                int yhbyTotalCount = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(model.getMsgid()));
                int yhbyReadCount = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(model.getMsgid()), 1);
                model.setYhbyCount((yhbyTotalCount - yhbyReadCount) + "");
            }
            list.add(model);
            // The date anchor moves only when a row is more than 180 chattime units past it. With
            // times 1000, 1100 and 1200 and a start of 0, the anchor becomes 1000, stays at 1000
            // for 1100, and moves to 1200.
            if((chatTime - tempTime) > 180) {
                tempTime = chatTime;
            }
        }
        cursor.close();
    }

    public ChatContentModel loadLastChatContent(String chatId, int myId) {
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        // Order and limit ride inside the selection text, after the WHERE condition. This holds
        // only while the orderBy and limit arguments of query stay null, since the builder would
        // append them after this text.
        String sql = "chatid=? and ownerid=? order by _id desc limit 1 offset 0";
        Cursor cursor = db.query("im_chat_content", null, sql, new String[]{chatId,String.valueOf(myId)}, null, null, null);

        ChatContentModel model = null;
        // Null is returned when the chat has no row for this owner.
        if (cursor.moveToFirst()) {
            model = new ChatContentModel();
            model.setId(getInt(cursor, "_id"));
            model.setChatid(getString(cursor, "chatid"));
            model.setUserid(getInt(cursor, "userid"));
            model.setContent(getString(cursor, "content"));
            model.setContenttype(getInt(cursor, "contenttype"));
            model.setChattime(getInt(cursor, "chattime"));
            model.setReadflag(getInt(cursor, "readflag"));
            model.setSendflag(getInt(cursor, "sendflag"));
            model.setReceipt(getInt(cursor, "receipt"));
            model.setFromToFlag(getInt(cursor, "fromToFlag"));
            model.setListenflag(getInt(cursor, "listenflag"));
            model.setIsthumbnail(getInt(cursor, "isthumbnail"));

            UserShortInfo userShortInfo = OrganizationDAO.getInstance().getUserShortInfo(model.getUserid());
            if (userShortInfo == null) {
                model.setUsername(context.getResources().getString(R.string.unkown));
                model.setUserSex(1);
            } else {
                model.setUsername(userShortInfo.getUsername());
                model.setUserSex(userShortInfo.getSex());
            }
        }
        cursor.close();
        return model;

    }


    /**
     * 获取最后一条未读的@消息，内容为空时返回null
     *
     * @param chatId   会话ID
     * @param myId     当前登录人ID
     */
    public ChatContentModel loadLastToOtherChatContent(String chatId, int myId) {
        // Readflag is bound to "0", so only unread rows with isaite = 1 count. The largest _id
        // wins.
        String sql = "chatid=? and isaite = 1 and readflag=? and ownerid=? order by _id desc limit 1 offset 0";

        Cursor cursor = null;
        ChatContentModel model = null;

        try {
            SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
            cursor = db.query("im_chat_content", null, sql, new String[]{chatId, "0", String.valueOf(myId)}, null, null, null);
            if (cursor.moveToFirst()) {
                model = new ChatContentModel();
                UserShortInfo userShortInfo = OrganizationDAO.getInstance().getUserShortInfo(myId);
                if (userShortInfo == null) {
                    model.setUsername(context.getResources().getString(R.string.unkown));
                    model.setUserSex(1);
                } else {
                    model.setUsername(userShortInfo.getUsername());
                    model.setUserSex(userShortInfo.getSex());
                }
                String content = getString(cursor, "content");
                model.setId(getInt(cursor, "_id"));
                model.setChatid(getString(cursor, "chatid"));
                model.setUserid(getInt(cursor, "userid"));
                model.setContent(content);
                model.setContenttype(getInt(cursor, "contenttype"));
                model.setChattime(getInt(cursor, "chattime"));
                model.setReadflag(getInt(cursor, "readflag"));
                model.setSendflag(getInt(cursor, "sendflag"));
                model.setReceipt(getInt(cursor, "receipt"));
                model.setFromToFlag(getInt(cursor, "fromToFlag"));
                model.setListenflag(getInt(cursor, "listenflag"));
                model.setIsthumbnail(getInt(cursor, "isthumbnail"));
                // This lookup runs last, so the name and sex of the row's sender replace the ones
                // set from myId above.
                UserShortInfo userInfo = OrganizationDAO.getInstance().getUserShortInfo(model.getUserid());
                if (userInfo == null) {
                    model.setUsername(context.getResources().getString(R.string.unkown));
                    model.setUserSex(1);
                } else {
                    model.setUsername(userInfo.getUsername());
                    model.setUserSex(userInfo.getSex());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Null is returned when no unread @ row exists, when the newest one has null or empty
        // content, or when an exception left no model.
        return (model != null && (model.getContent() == null || model.getContent().equals(""))) ? null : model;

    }

}
