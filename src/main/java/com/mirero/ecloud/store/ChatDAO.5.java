package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.model.UserShortInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ChatDAO {

    /**
     * Chat ids known to have a row in im_chat. createChat checks this before querying the
     * database. saveChat and updateWXChat add to it, deleteChat removes one id, and deleteAllChat
     * and cleanChats empty it.
     */
    private HashSet<String> chats = new HashSet<String>();//内存中间缓存的已创建聊天会话

    /**
     * Both are captured when the DAO is built, so ECloudApp.i() must already be set up by then.
     */
    private Context context = ECloudApp.i();
    private DatabaseHelper helper = DatabaseHelper.getInstance(context);


    /**
     * 查询最近聊天
     *
     * @param allChats
     */
    public void loadRecentChat(int userid, ArrayList<ChatModel> allChats) {
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        // Only group_type 3 rows match, so the group_type sort has no effect. Results are the 50
        // most recent, newest first.
        String sql = "select * from im_chat where userid=?  and chattype != -1 and group_type = 3 order by group_type asc,chattime desc limit 50 offset 0";
        String args[] = new String[]{String.valueOf(userid)};
        Cursor cursor = db.rawQuery(sql, args);
        ChatModel item = null;
        while (cursor.moveToNext()) {
            item = new ChatModel();
            item.setChatid(getString(cursor, "chatid"));
            item.setSubject(getString(cursor, "subject"));
            item.setChattype(getInt(cursor, "chattype"));

            //多语言转化
            if (item.getChattype() == 0) {
                //设置性别
                item.setSex(getContactSex(item.getChatid()));

                // When the current language is not 0, a one-to-one chat shows the user name from
                // the organisation data in place of the stored subject. chatid must then be
                // numeric.
                if (ECloudApp.i().GetCurrnetLang() != 0) {
                    UserShortInfo usi = OrganizationDAO.getInstance().getUserShortInfo(Integer.parseInt(item.getChatid()));
                    if (usi != null) {
                        item.setSubject(usi.getUsername());
                    }

                }
            }
            if (item.getChattype() == 1 && item.getGrouptype() == 3) {
                if (TextUtils.isEmpty(item.getSubject())) {
                    //如果群组名字为空  则查询对应联系人
                    String chatmember = getChatMemberName(item.getChatid());
                    if (!TextUtils.isEmpty(chatmember)) {
                        // When the member names are not empty, their final character is dropped to
                        // form the subject.
                        item.setSubject(chatmember.substring(0, chatmember.length() - 1));
                    }
                }
            }


            allChats.add(item);
        }

        cursor.close();
    }

    /**
     * 查询最近聊天
     *
     * @param allChats
     */
    public void loadRecentChat(ArrayList<ChatModel> allChats, int userid) {
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        // The same filter as the other overload, but it returns up to 100 chats.
        String sql = "select * from im_chat where userid=?  and chattype != -1 and group_type = 3 order by  chattime desc  limit 100 offset 0";
        String args[] = new String[]{String.valueOf(userid)};
        Cursor cursor = db.rawQuery(sql, args);
        ChatModel item = null;
        while (cursor.moveToNext()) {
            item = new ChatModel();
            item.setChatid(getString(cursor, "chatid"));
            item.setSubject(getString(cursor, "subject"));
            item.setChattype(getInt(cursor, "chattype"));

            //多语言转化
            if (item.getChattype() == 0) {
                //设置性别
                item.setSex(getContactSex(item.getChatid()));

                if (ECloudApp.i().GetCurrnetLang() != 0) {
                    UserShortInfo usi = OrganizationDAO.getInstance().getUserShortInfo(Integer.parseInt(item.getChatid()));
                    if (usi != null) {
                        item.setSubject(usi.getUsername());
                    }

                }
            }
            if (item.getChattype() == 1 && item.getGrouptype() == 3) {
                if (TextUtils.isEmpty(item.getSubject())) {
                    //如果群组名字为空  则查询对应联系人
                    String chatmember = getChatMemberName(item.getChatid());
                    if (!TextUtils.isEmpty(chatmember)) {
                        item.setSubject(chatmember.substring(0, chatmember.length() - 1));
                    }
                }
            }


            allChats.add(item);
        }

        cursor.close();
    }


    /**
     * 初始化聊天会话 read
     *
     * @return
     */
    public ChatModel loadChat(int userid, String chatid) {
        // Returns null when this user has no row for chatid.
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        String sql = "select * from im_chat where userid=?  and chatid = ?";
        String args[] = new String[]{String.valueOf(userid), chatid};
        Cursor cursor = db.rawQuery(sql, args);
        ChatModel chatModel = null;
        if (cursor.moveToNext()) {
            chatModel = new ChatModel();
            chatModel.setChatid(getString(cursor, "chatid"));
            chatModel.setSubject(getString(cursor, "subject"));
            chatModel.setCreateTime(getInt(cursor, "create_time"));
            chatModel.setChattime(getInt(cursor, "chattime"));
            chatModel.setCreatorid(getInt(cursor, "creatorid"));
            chatModel.setChattype(getInt(cursor, "chattype"));

            if (chatModel.getChattype() == 0) {
                //设置性别
                chatModel.setSex(getContactSex(chatModel.getChatid()));

                if (ECloudApp.i().GetCurrnetLang() != 0) {
                    UserShortInfo usi = OrganizationDAO.getInstance().getUserShortInfo(Integer.parseInt(chatModel.getChatid()));
                    if (usi != null) {
                        chatModel.setSubject(usi.getUsername());
                    }

                }
            }
            if (chatModel.getChattype() == 1 && chatModel.getGrouptype() == 3) {
                if (TextUtils.isEmpty(chatModel.getSubject())) {
                    //如果群组名字为空  则查询对应联系人
                    String chatmember = getChatMemberName(chatModel.getChatid());
                    if (!TextUtils.isEmpty(chatmember)) {
                        chatModel.setSubject(chatmember.substring(0, chatmember.length() - 1));
                    }
                }
            }
        }
        cursor.close();

        //重新设置群组的创建时间 为第一条聊天记录时间
        if (chatModel != null) {
            sql = "select * from im_chat_content where chatid = ?  and ownerid=? order by chattime asc";
            args = new String[]{chatid, String.valueOf(userid)};
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                chatModel.setCreateTime(getInt(cursor, "chattime"));
            }

            cursor.close();
        }


        return chatModel;
    }

    /**
     * 聊天 最后条信息记录
     *
     * @param chatModel
     */
    private void getLastChatRecord(ChatModel chatModel) {
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        // max() without GROUP BY makes SQLite return exactly one row even when the chat has no
        // content. The columns are then null, so contenttype and chattime read as 0 and content
        // falls back to "".
        String sql = "select chatid,username,content,contenttype,max(chattime) chattime from im_chat_content left join im_user"
                + "  on userid = user_id where chatid=?";
        String args[] = new String[]{chatModel.getChatid()};

        Cursor cursor = db.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            String sender = "";
            String content;
            int contentType = cursor.getInt(cursor.getColumnIndex("contenttype"));
            int chattime = cursor.getInt(cursor.getColumnIndex("chattime"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            if (!TextUtils.isEmpty(username)) {
                sender = username + ":";
            }
            content = cursor.getString(cursor.getColumnIndex("content"));
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
            chatModel.setContenttype(contentType);
            chatModel.setChattime(chattime);
            // Only non-single chats get the sender prefix, giving "name:text". A one-to-one chat
            // shows the bare text.
            if (chatModel.getChattype() != 0) {
                chatModel.setContent(sender + content);
            } else {
                chatModel.setContent(content);
            }
        }
        cursor.close();
    }

    public void getNeedUpdateUser(int userID, HashSet<Integer> updates) {
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        // Only the 100 most recent one-to-one chats are scanned. Their chat ids are matched as
        // user ids against users with initialize=2.
        String selectChat = "select chatid from im_chat where userid=" + userID + " and chattype =0 order by chattime desc limit 100 offset 0";

        HashSet<String> hashSet = new HashSet<String>();
        Cursor cursor = db.rawQuery(selectChat, null);
        while (cursor.moveToNext()) {
            hashSet.add(getString(cursor, "chatid"));
        }
        cursor.close();

        for (String id : hashSet) {
            Cursor cursory = db.rawQuery("select user_id from im_user  where user_id=?  and initialize =2", new String[]{id});
            if (cursory.moveToFirst()) {
                updates.add(cursory.getInt(cursory.getColumnIndex("user_id")));
            }
            cursory.close();
        }
    }

    public HashSet<Integer> getNeedUpdateGroupUser(int userID, HashSet<Integer> _userids) {
        HashSet<String> hashSet = new HashSet<String>();
        HashSet<Integer> updates = new HashSet<Integer>();
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        // Only the 100 most recent group chats are scanned. Members with initialize=0 that are not
        // already in _userids are returned in a new set, and a member shared by several chats
        // appears once.
        String selectChat = "select chatid from im_chat where userid=" + userID + " and chattype ==1 order by chattime desc limit 100 offset 0";

        Cursor cursor = db.rawQuery(selectChat, null);
        while (cursor.moveToNext()) {
            hashSet.add(getString(cursor, "chatid"));
        }
        cursor.close();

        for (String chatid : hashSet) {
            Cursor cursory = db.rawQuery("select user_id from im_user a,im_chat_member b " +
                    " where user_id=userid  and initialize=0 and chatid=?", new String[]{chatid});

            while (cursory.moveToNext()) {
                int userid = cursory.getInt(cursory.getColumnIndex("user_id"));
                if (!_userids.contains(userid)) {
                    updates.add(userid);
                }
            }
            cursory.close();
        }
        return updates;
    }


    public ArrayList<ChatModel> getTenChat(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        // The ten most recent chats of any type except 100. Only chatid and chattype are filled.
        String selectChat = "select * from im_chat where userid= ? and chattype  != 100 order by chattime desc limit 10 offset 0";
        Cursor cursor = db.rawQuery(selectChat, new String[]{String.valueOf(userid)});
        ArrayList<ChatModel> list = new ArrayList<ChatModel>();
        ChatModel item;
        while (cursor.moveToNext()) {
            item = new ChatModel();
            item.setChatid(getString(cursor, "chatid"));
            item.setChattype(getInt(cursor, "chattype"));
            list.add(item);
        }
        cursor.close();
        return list;
    }


    /**
     * 获取会话总数(包括群组 单人) read
     *
     * @return
     */
    public int getChatTotalCount(int userid) {
        int count = 0;
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        // Counts every chat type except -1, including rows flagged deleted.
        String selectChat = "select count(*) from im_chat where chattype !=-1 and userid=" + userid;
        Cursor cursor = db.rawQuery(selectChat, null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    /**
     * 根据chatId 查询聊天
     *
     * @param chatId
     * @return
     */
    public ChatModel getChatModel(String chatId, int userid) {
        ChatModel item = new ChatModel();
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        String sql = "select * from im_chat where chatid = ?  and userid = ? ";

        String args[] = new String[]{chatId, String.valueOf(userid)};
        List<ChatModel> chats = new ArrayList<ChatModel>();
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor.moveToNext()) {
            item.setChatid(getString(cursor, "chatid"));

            item.setContent(getString(cursor, "content"));
            item.setContenttype(getInt(cursor, "contenttype"));
            item.setChattime(getInt(cursor, "chattime"));
            item.setSubject(getString(cursor, "subject"));
            item.setChattype(getInt(cursor, "chattype"));

            if (item.getChattype() == 0) {
                //设置性别
                item.setSex(getContactSex(item.getChatid()));
            }
            item.setUnReadCount(getInt(cursor, "newcount"));
            chats.add(item);
        }
        cursor.close();

        // Never returns null. When no row matches, the result is an empty ChatModel with every
        // field unset.
        return item;
    }

    /**
     * 编辑群组
     *
     * @param creatorid
     * @param selfid
     * @param createtime
     * @param temp_chatid
     * @param subject
     * @param append_members
     */
    public void groupEdit(int creatorid, int selfid, int createtime,
                          String temp_chatid, String subject, int[] append_members) {//编辑群组

        boolean isExist = existChat(temp_chatid.trim(), selfid);
        // For "g" ids the creator is taken from the ten characters after the prefix, whatever
        // creatorid was passed in.
        if (temp_chatid.startsWith("g")) {
            creatorid = Integer.valueOf(temp_chatid.substring(1, 11));//解析获取群组ID（创建者ID）
        }

        if (!isExist) {
            ChatModel chat = new ChatModel();
            chat.setChatid(temp_chatid.trim());
            chat.setSelfid(selfid);
            // subject and temp_chatid are dereferenced, so neither may be null.
            chat.setSubject(subject.trim());
            chat.setContent("");
            // chattime is kept in whole seconds since the epoch.
            chat.setChattime((int) (System.currentTimeMillis() / 1000));
            chat.setChattype(1);
            chat.setCreatorid(creatorid);
            chat.setCreateTime(createtime);
            // 创建聊天
            saveChat(chat);
        } else {
            ContentValues values;
            values = new ContentValues();
            values.put("subject", subject);
            values.put("creatorid", creatorid);
            values.put("chattype", 1);
            values.put("create_time", createtime);

            SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
            db.update("im_chat", values, "chatid = ? and userid=?", new String[]{temp_chatid, String.valueOf(selfid)});

            // Existing members are dropped before append_members is added below. For an existing
            // group, the array must therefore hold the full member list, not just the new members.
            removeChatMember(temp_chatid);//删除已有的群组成员信息
        }

        OrganizationDAO orgDao = OrganizationDAO.getInstance();
        for (int i = 0; i < append_members.length; i++) {
            // 更新部门和人员对应关系
            ArrayList<UserDept> userDepts = ContactDAO.getInstance().getHXuserDepts(append_members[i]);

            if (userDepts.size() > 0) ContactDAO.getInstance().saveUserDepts(userDepts);

            String employeename = orgDao.getEmployeeName(append_members[i]);

            // 添加群组成员
            addChatMember(temp_chatid.trim(), append_members[i], employeename);
        }

    }


    /**
     * 保存聊天 write
     *
     * @param chatModel
     */
    public void saveChat(ChatModel chatModel) {
        String tableName = "im_chat";
        ContentValues values = new ContentValues();
        values.put("chatid", chatModel.getChatid());
        values.put("userid", chatModel.getSelfid());
        values.put("content", chatModel.getContent());
        values.put("contenttype", chatModel.getContenttype());
        values.put("subject", chatModel.getSubject());
        values.put("chattype", chatModel.getChattype());
        values.put("creatorid", chatModel.getCreatorid());
        values.put("chattime", chatModel.getChattime());
        values.put("group_type", chatModel.getGrouptype());
        values.put("create_time", chatModel.getCreateTime());
        values.put("isshow", chatModel.getIs_show());

        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        db.insert(tableName, null, values);

        // 保存到内存中
        chats.add(chatModel.getChatid());
    }

    /**
     * 更新聊天 write
     *
     * @param content
     * @param chatid
     * @param contenttype
     */
    public void updateChat(String content, int chatTime,
                           String chatid, int contenttype, int userid) {

        String tableName = "im_chat";
        ContentValues values;
        values = new ContentValues();
        values.put("content", content);
        values.put("contenttype", contenttype);
        values.put("chattime", chatTime);
        // Clearing deleted brings back a chat hidden by removeChat when new content arrives.
        values.put("deleted", 0);
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        db.update(tableName, values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
    }

    public void updateWXChat(String pid, String subject, int chattime,
                             String content, int userid) {

        ///判断微信会话是不是存在
        boolean haveChat = existChat(pid, userid);

        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        // For an existing chat the unread count is recomputed, not incremented. It counts
        // platform_chat rows with newflag=0, either for that one pid or for all other pids
        // combined.
        if (haveChat) {
            String selsql;
            String[] selargs;
            if (pid.equals("1387201386")) {
                selsql = "select count(*) total from platform_chat a where pid=? and userid=? and newflag=0";
                selargs = new String[]{pid, String.valueOf(userid)};
            } else {
                selsql = "select count(*) total from platform_chat a where pid !=? and userid=? and newflag=0";
                selargs = new String[]{"1387201386", String.valueOf(userid)};
            }
            int count = 0;

            Cursor cursor = db.rawQuery(selsql, selargs);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();

            ContentValues values = new ContentValues();
            values.put("content", content);
            values.put("newcount", count);
            values.put("contenttype", 0);
            values.put("chattime", chattime);
            values.put("deleted", 0);
            db.update("im_chat", values, "chatid=? and userid=?", new String[]{pid, String.valueOf(userid)});

        } else {

            // A new chat starts with one unread item. Its group and chat type depend on whether
            // pid is the one handled separately above.
            ContentValues values = new ContentValues();
            values.put("chatid", pid);
            values.put("userid", userid);
            values.put("content", content);
            values.put("contenttype", 0);
            values.put("subject", subject);
            values.put("creatorid", 0);
            values.put("newcount", 1);
            values.put("chattime", chattime);
            if (pid.equals("1387201386")) {
                values.put("group_type", 5);
                values.put("chattype", 6);
            } else {
                values.put("group_type", 0);
                values.put("chattype", 1);
            }
            db.insert("im_chat", null, values);
            chats.add(pid);
        }
    }

    /**
     * 更新聊天类型 write
     *
     * @param chatid
     */
    public void updateChatType(int userid, String chatid, int chattype) {
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        String tableName = "im_chat";
        ContentValues values;
        values = new ContentValues();
        values.put("chattype", chattype);
        db.update(tableName, values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
    }

    /**
     * 创建聊天会话 write
     *
     * @param longMsgLogType
     * @param line
     */
    public void createChat(int longMsgLogType, ChatContentModel line) {
        String chatid = "";

        chatid = line.getChatid();

        //处理群助手
        if (longMsgLogType == 1
                && chatid.startsWith("g")) {
            createServiceGroup(line);
            return;
        }

        // A cache hit skips the existence query. A miss still checks the database, so a chat saved
        // before the cache was cleared is not inserted twice.
        if (!chats.contains(chatid)) {
            boolean bCreate = true;
            if (existChat(chatid, line.getSelfid())) {
                bCreate = false;
            }

            if (bCreate) {
                ChatModel chat = new ChatModel();
                chat.setChatid(chatid);
                chat.setSelfid(line.getSelfid());
                chat.setContent(line.getContent());
                chat.setChattime(line.getChattime());

                String subjectName = "";
                switch (longMsgLogType) {
                    case 0:
                    case 3:
                        // chatid is parsed as an employee id here, so a non-numeric id throws
                        // NumberFormatException.
                        subjectName = OrganizationDAO.getInstance().getEmployeeName(Integer.valueOf(chatid));
                        chat.setChattype(0);
                        break;
                    case 4:
                    case 1:
                        if (line.getContenttype() == 1) {
                            subjectName = "图片";
                        } else if (line.getContenttype() == 2) {
                            subjectName = "语音";
                        } else {
                            // Longer text is cut to its first len - 1 characters. A 20 character
                            // message gives a 14 character subject; text of 15 characters or fewer
                            // is kept whole.
                            int len = 15;
                            String subjectValue = line.getContent();
                            if (subjectValue.length() > len) {
                                subjectName = subjectValue.substring(0, len - 1);
                            } else {
                                subjectName = subjectValue;
                            }
                        }
                        chat.setChattype(1);
                        break;
                    case 2:
                        subjectName = getFGroupName(chatid);
                        chat.setChattype(2);
                        break;
                    case 7:
                        subjectName = OrganizationDAO.getInstance().getEmployeeName(line.getUserid());
                        chat.setChattype(7);
                        break;
                    // Other types leave chattype unset and the subject empty.
                    default:
                        break;
                }
                chat.setSubject(subjectName);
                chat.setContenttype(line.getContenttype());

                // 创建聊天
                saveChat(chat);

                //保存到内存中
                chats.add(chatid);
            }
        }

    }

    /**
     * 清理chats
     */
    public void cleanChats() {
        chats.clear();
    }


    /**
     * 处理群助手
     *
     * @param line
     */
    private void createServiceGroup(ChatContentModel line) {
        String chatid = line.getChatid();
        PlatFormDao platFormDao = PlatFormDao.getInstance();//平台帐号
        // The chat id must be "g" followed by at least ten characters. For "g0000000123abc",
        // temp_chatid is "g0000000123" and platform_id is "0000000123", which parses to 123. A
        // value above 2147483647 makes Integer.valueOf throw NumberFormatException.
        String temp_chatid = chatid.substring(0, 11);//平台帐号ID
        String platform_id = chatid.substring(1, 11);//平台ID

        String subject = platFormDao.getTitleByID(Integer.valueOf(platform_id));//平台帐号名称
        int selfid = line.getSelfid();

        //保存群助手消息
        ChatModel ccModel = new ChatModel();
        ccModel.setChatid(chatid);
        ccModel.setChattime(line.getChattime());
        ccModel.setChattype(1);
        ccModel.setSubject(subject);
        ccModel.setContent("");
        ccModel.setGrouptype(4);// 群助手

        ccModel.setSelfid(selfid);
        ccModel.setCreatorid(Integer.valueOf(platform_id));
        ccModel.setContenttype(0);

        // Every call inserts a row under the full chat id, with group type 4. The shorter parent
        // row is created further down only when it does not exist yet.
        saveChat(ccModel);
        boolean isExist = existChat(temp_chatid, selfid);
        if (!isExist) //群组不存在时创建群组
        {

            ChatModel ccModel1 = new ChatModel();
            ccModel1.setChatid(temp_chatid);
            ccModel1.setChattime(line.getChattime());
            ccModel1.setChattype(1);
            ccModel1.setSubject(subject);
            ccModel1.setContent("");
            ccModel1.setGrouptype(1);
            ccModel1.setSelfid(selfid);
            ccModel1.setCreatorid(Integer.valueOf(platform_id));
            ccModel1.setContenttype(0);
            saveChat(ccModel1);

        }
    }


    //更新聊天
    public boolean updateChatSubject(String subject, int creatorid,
                                     int creteatime, String temp_chatid, int userid) {
        ContentValues values;
        values = new ContentValues();
        // An empty subject or a zero creator or time means the column is left unchanged. At least
        // one must be set, because SQLiteDatabase.update rejects empty ContentValues.
        if (subject != null && !subject.equals("")) {
            values.put("subject", subject);
        }
        if (creatorid != 0) {
            values.put("creatorid", creatorid);
        }

        if (creteatime != 0) {
            values.put("create_time", creteatime);
        }

        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        long result = db.update("im_chat", values, "chatid = ? and userid=?", new String[]{temp_chatid.trim(), String.valueOf(userid)});
        return result > 0;
    }

    public boolean updateChatSubject(String subject, int creteatime,
                                     String temp_chatid, int userid) {
        ContentValues values;
        values = new ContentValues();
        // Unlike the other overload, subject is always written, so null stores NULL.
        values.put("subject", subject);

        if (creteatime != 0) {
            values.put("create_time", creteatime);
        }

        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        long result = db.update("im_chat", values, "chatid = ? and userid=?", new String[]{temp_chatid.trim(), String.valueOf(userid)});
        return result > 0;
    }

    public void updateChatGroupTime(int createTime, String chatid, int userid) {
        ContentValues values;
        values = new ContentValues();
        values.put("create_time", createTime);
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        db.update("im_chat", values, "chatid = ? and userid=?", new String[]{chatid.trim(), String.valueOf(userid)});
    }

    //判断群组是否由该用户创建
    public boolean isSelfGroup(String temp_chatid, int creteator) {
        // Matches rows of any owner, because userid is not part of the filter.
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        Cursor cursor = db.query("im_chat", null,
                "chatid = ? and creatorid=?", new String[]{temp_chatid.trim(), String.valueOf(creteator)}, null, null, null);
        count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public void deleteChat(String chatId, int userid) {
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        db.delete("im_chat", "chatid = ? and userid = ?",
                new String[]{chatId, String.valueOf(userid)});
        // Dropping the id from the cache lets createChat insert the chat again when a later
        // message arrives.
        chats.remove(chatId);
        //通知
        context.getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, "delete/" + chatId), null);
        // Below API 16, the app's own message resolver is also notified.
        if (Build.VERSION.SDK_INT < 16)
            ECloudApp.i().getMessageContentResolver()
                    .notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, "delete/" + chatId));

    }

    //删除所有聊天消息
    public void deleteAllChat(int userid) {
        // 从会话列表中删除
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        db.delete("im_chat", "userid = ?", new String[]{String.valueOf(userid)});
        chats.clear();
        //通知
        context.getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, "clear"),
                null);
        if (Build.VERSION.SDK_INT < 16)
            ECloudApp.i().getMessageContentResolver()
                    .notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, "clear"));
    }

    public void removeChat(String chatId, int userid) {

        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");

        // The chat row is kept: its content is marked read, and the row is flagged deleted with a
        // zero unread count. deleteChat removes the row instead.
        ContentValues values = new ContentValues();
        values.put("readflag", 1);
        db.update("im_chat_content", values, "chatid = ?  and ownerid=? and readflag=0", new String[]{chatId, String.valueOf(userid)});
        values.clear();

        values.put("deleted", 1);
        values.put("newcount", 0);
        db.update("im_chat", values, "chatid = ? and userid = ?",
                new String[]{chatId, String.valueOf(userid)});

        // Notifies the whole chat URI, not a per-chat delete path as deleteChat does.
        context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);

    }

}
