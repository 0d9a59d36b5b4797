package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.collection.LoadCollectionChatContent;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.UserShortInfo;
import com.mirero.ecloud.service.aidl.ChatSysModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Reads and updates the im_chat, im_chat_content, im_chat_collection and im_chat_member tables.
 * Every query opens the database with the same argument and closes its cursor before returning.
 */
public final class ChatDAO {
    
    private Context context = ECloudApp.i();
    /**
     * hideStatus maps a chatid to a status. A non-zero value keeps that chat out of the unread
     * counts below.
     */
    private HashMap<String, Integer>hideStatus = ECloudApp.i().getHideStatus();
    private DatabaseHelper helper = DatabaseHelper.getInstance(context);
    
    
    //------------------------------------------------上翻聊天记录------------------------------------------------------------------
    public void loadChatContents(String chatid , int userid , int chatTime , ArrayList<ChatContentModel>chatContents , HashSet<Integer>set){
        String querySQL;
        if(chatTime>0){
            // The inner query takes the 20 newest rows strictly older than chatTime, newest first.
            // The outer query turns them back to ascending so the page reads top to bottom. _id
            // breaks ties between equal chattime values so the order stays stable.
            querySQL="select * from (select * from (select * from im_chat_content where chatid=? and ownerid=? "+" and chattime < " + chatTime + "  order by chattime desc,_id desc) a limit 20 offset 0)  b order by chattime asc, _id asc";
        }else {
            // A chatTime of zero or less means no upper bound, so the first page is the 20 newest
            // rows of the chat.
            querySQL="select * from (select * from (select * from im_chat_content where chatid=? and ownerid=? " + "  order by chattime desc,_id desc) a limit 20 offset 0)  b order by chattime asc, _id asc";
        }
        
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery(querySQL, new String[] { chatid , String.valueOf(userid)});
        
        ChatContentModel content;
        int prevTime = 0;
        
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance() ;
        int value ;
        UserShortInfo userShortInfo ;
        
        while (cursor.moveToNext()) {
            content = new ChatContentModel();
            int len = getInt(cursor, "_id");
            // set carries _id values across calls. A row already loaded is skipped before prevTime
            // is touched, so a page can add fewer than 20 rows.
            if(set.contains(len)){
                continue;
            }
            set.add(len);
            content.setId(len);
            content.setMsgid(getLong(cursor, "msg_id"));
            content.setChatid(getString(cursor, "chatid"));
            content.setUserid(getInt(cursor, "userid"));
            content.setContent(getString(cursor, "content"));
            content.setMessage(getString(cursor, "message"));
            content.setContenttype(getInt(cursor, "contenttype"));
            
            int currentTime = getInt(cursor, "chattime") ;
            content.setChattime(currentTime);
            // Here prevTime is still the anchor from earlier rows. It is 0 for the first row added
            // on each call.
            content.setChatdate(getFristDate(prevTime, currentTime));
            
            content.setAttachment(getString(cursor, "attachment"));
            content.setAttachmentName(getString(cursor, "attachment_name"));
            content.setAttachmentUrl(getString(cursor, "attachment_url"));
            content.setAttachmentSize(getInt(cursor, "attachment_size"));
            content.setReadflag(getInt(cursor, "readflag"));
            content.setRobot_flag(getInt(cursor, "robot_flag"));
            content.setAgent_flag(getInt(cursor, "robot_agent"));
            content.setMessage(getString(cursor, "message"));
            content.setIsthumbnail(getInt(cursor, "isthumbnail"));
            
            if (content.getAttachment() != null) {
                // Only the model is rewritten. The stored path keeps its /csair_ecloud/ segment.
                content.setAttachment(content.getAttachment().replace("/csair_ecloud/", "/CTX/"));
            }
            // 发送标识为1时改为2
            value = getInt(cursor, "sendflag") ;
            if (value == 1) {
                // Only the loaded model changes. The row in im_chat_content keeps sendflag 1.
                content.setSendflag(2);
            } else {
                content.setSendflag(value);
            }
            
            // 查询用户名称和性别
            userShortInfo = organizationDAO.getUserShortInfo(content.getUserid());
            if(userShortInfo == null){
                // 员工表中没有查询到
                content.setUsername(context.getResources().getString(R.string.unkown));
                // Unknown users fall back to the localized unknown label and sex 1.
                content.setUserSex(1);
            }else{
                content.setUsername(userShortInfo.getUsername());
                content.setUserSex(userShortInfo.getSex());
            }
            
            content.setListenflag(getInt(cursor, "listenflag"));
            content.setMsgid(getLong(cursor, "msg_id"));
            content.setReceipt(getInt(cursor, "receipt"));
            content.setFromToFlag(getInt(cursor, "fromToFlag"));
            content.setMsgType(getInt(cursor, "msg_type"));
            content.setYhbyReadTag(getInt(cursor, "yhby_read_tag"));
            content.setReadtime(getInt(cursor, "readtime"));
            if(content.getFromToFlag()==2){
                int total = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(content.getMsgid()));
                int sign = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(content.getMsgid()), 1);
                // The unread member count is kept as a string, e.g. 10 members with 3 marked read
                // gives "7". This costs two extra queries for each row with fromToFlag 2.
                content.setYhbyCount((total-sign)+"");
            }
            chatContents.add(content);

            // prevTime moves only when a row is more than 180 chattime units past it, so it marks
            // the start of a run rather than the previous row. Example: rows at 1000, 1100 and
            // 1250 set prevTime to 1000, keep it there at 1100, then move it to 1250, since 1250 -
            // 1000 = 250.
            if (currentTime - prevTime > 180) {
                prevTime = currentTime ;
            }
        }
        cursor.close();
    }
    //上翻聊天图片
    public void loadChatImageContents(String chatid , int userid, int chatTime, ArrayList<ChatContentModel>chatContents , HashSet<Integer>set) {
        String querySQL;
        if (chatTime > 0) {
            // This uses the same paging as loadChatContents, but only for contenttype 1 and with
            // 100 rows per page.
            querySQL="select * from (select * from (select * from im_chat_content where chatid=? and ownerid=? and contenttype = 1 "+ " and chattime < " + chatTime + "  order by chattime desc,_id desc) a limit 100 offset 0)  b order by chattime asc, _id asc";
        }else {
            querySQL="select * from (select * from (select * from im_chat_content where chatid=? and ownerid=? and contenttype = 1" + "  order by chattime desc,_id desc) a limit 100 offset 0)  b order by chattime asc, _id asc";
        }

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery(querySQL, new String[] { chatid, String.valueOf(userid) });

        ChatContentModel content;
        int prevTime = 0;
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance() ;
        int value;
        UserShortInfo userShortInfo ;

        while (cursor.moveToNext()) {
            content = new ChatContentModel();
            int len = getInt(cursor, "_id");
            if (set.contains(len)) {
                continue;
            }
            set.add(len);
            content.setId(len);
            content.setMsgid(getLong(cursor, "msg_id"));
            content.setChatid(getString(cursor, "chatid"));
            content.setUserid(getInt(cursor, "userid"));
            content.setContent(getString(cursor, "content"));
            content.setMessage(getString(cursor, "message"));
            content.setContenttype(getInt(cursor, "contenttype"));

            int currentTime = getInt(cursor, "chattime");
            content.setChattime(currentTime);
            content.setChatdate(getFristDate(prevTime, currentTime));

            content.setAttachment(getString(cursor, "attachment"));
            content.setAttachmentName(getString(cursor, "attachment_name"));
            content.setAttachmentUrl(getString(cursor, "attachment_url"));
            content.setAttachmentSize(getInt(cursor, "attachment_size"));

            content.setReadflag(getInt(cursor, "readflag"));
            content.setRobot_flag(getInt(cursor, "robot_flag"));
            content.setAgent_flag(getInt(cursor, "robot_agent"));
            content.setMessage(getString(cursor, "message"));
            
            content.setIsthumbnail(getInt(cursor, "isthumbnail"));

            if (content.getAttachment() != null) {
                content.setAttachment(content.getAttachment().replace("/csair_ecloud/", "/CTX/"));
            }
            // 发送标识为1时改为2
            value = getInt(cursor, "sendflag") ;
            if (value == 1) {
                content.setSendflag(2);
            } else {
                content.setSendflag(value);
            }

            // 查询用户名称和性别
            userShortInfo = organizationDAO.getUserShortInfo(content.getUserid());
            if(userShortInfo == null){
                // 员工表中没有查询到
                content.setUsername(context.getResources().getString(R.string.unkown));
                content.setUserSex(1);
            }else{
                content.setUsername(userShortInfo.getUsername());
                content.setUserSex(userShortInfo.getSex());
            }

            content.setListenflag(getInt(cursor, "listenflag"));
            content.setMsgid(getLong(cursor, "msg_id"));
            content.setReceipt(getInt(cursor, "receipt"));
            content.setFromToFlag(getInt(cursor, "fromToFlag"));
            content.setMsgType(getInt(cursor, "msg_type"));
            content.setYhbyReadTag(getInt(cursor, "yhby_read_tag"));
            content.setReadtime(getInt(cursor, "readtime"));
            if (content.getFromToFlag() == 2) {
                int total = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(content.getMsgid()));
                int sign = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(content.getMsgid()), 1);
                content.setYhbyCount((total - sign) + "");
            }

            chatContents.add(content);

            // This is the same 180-unit run rule as in the text loader.
            if (currentTime - prevTime > 180) {
                prevTime = currentTime ;
            }
        }
        cursor.close();
    }

    public int getChatContentTotalCount(String chatid, int userid, String keyword) {
        int count = 0;
        // chatid goes through sqlEscapeString and userid is an int, so only the keyword is bound.
        String sql = "select count(*) from im_chat_content where chatid=" + DatabaseUtils.sqlEscapeString(String.valueOf(chatid)) + "  and ownerid=" + userid;
        String[] vals = null;
        if (!TextUtils.isEmpty(keyword)) {
            sql += " and content like ?";
            // The keyword is trimmed, and any % or _ it contains still acts as a LIKE wildcard. A
            // null or empty keyword counts every row.
            vals = new String[] { "%" + keyword.trim() + "%" };
        }
        SQLiteDatabase popUpDatabase = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = popUpDatabase.rawQuery(sql, vals);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int getChatCollectionTotalCount(int userid, LoadCollectionChatContent.HistoryModel model) {
        int count = 0;
        int type = model.type ;
        String queryParam = model.queryParam ;
        String sql;
        // Type 10 counts every collected item. The keyword filter below applies to this type only.
        if (type == 10) {
            sql = "select count(*) from im_chat_collection where userid=" + userid;
        } else if (type == 4) {
            sql = "select count(*) from im_chat_collection where msgtype=" + type + " or msgtype=" + 3
                    + " and userid=" + userid;
        } else {
            sql = "select count(*) from im_chat_collection where msgtype=" + type + " and userid=" + userid;
        }
        String[] vals = null;
        // For any other type, queryParam is ignored.
        if (!TextUtils.isEmpty(queryParam) && type == 10) {
            sql += " and message like ?";
            vals = new String[] { "%" + queryParam.trim() + "%" };
        }
        SQLiteDatabase popUpDatabase = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = popUpDatabase.rawQuery(sql, vals) ;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int getUnreaderMessageCount(String userid) {
        int unreadeCount = 0;
        
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        // Only the 100 most recently active chats are summed. A chat whose hideStatus entry is
        // non-zero is left out, and chats missing from hideStatus count as shown.
        Cursor cursor = db.rawQuery("select newcount,chatid from im_chat where userid=? and chattype != -1 order by  chattime desc limit 100 offset 0", new String[] { userid });
        while (cursor.moveToNext()) 
        {
            String chatId = cursor.getString(1);
            int status = 0;
            if(hideStatus.containsKey(chatId)){
                status = hideStatus.get(chatId);
            }
            if(status==0){
                unreadeCount += cursor.getInt(0);
            }
        }
        cursor.close();
        
        // 未读广播
        unreadeCount+=getNewBroadcastCount(Integer.parseInt(userid));
        return unreadeCount;
    }

    public void markAllRead(String userid){
    	// Broadcasts are marked read before chat messages, and both parse userid the same way.
    	updateBroadcastRead(Integer.parseInt(userid));
    	updateAllMessageRead(Integer.parseInt(userid));
    }

    //获取未读会话id
    public List<ChatSysModel> getUnreadChatIds(int userid) {
        List<ChatSysModel> chatSysModelList = new ArrayList<ChatSysModel>();
        String[] selectionArgs = {"0",String.valueOf(userid)};
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select chatid,chattime,chattype from im_chat where newcount <> ?  and userid=? ", selectionArgs);
        ChatSysModel chatSysModel;
        while (cursor.moveToNext()) {

            chatSysModel = new ChatSysModel();
            String chaid=getString(cursor, "chatid");
            int chattime=getInt(cursor, "chattime");
            int chattype = getInt(cursor, "chattype");
            chatSysModel.setChatid(chaid);
            chatSysModel.setTimestamp(chattime);
            chatSysModel.setType(chattype);
            chatSysModelList.add(chatSysModel);
        }
        cursor.close();
        return chatSysModelList;
    }
    
    public int getUnreaderMessageCount(String exceptId,String userid) {
        int unreadeCount = 0;
        
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        // Unlike the one-argument overload, this applies neither the hidden-chat check nor the
        // 100-chat cap. With no matching rows, sum() yields NULL, which is read as 0.
        Cursor cursor = db.rawQuery("select sum(newcount) newcount from im_chat where userid=? and chatid <> ?", new String[] { userid,exceptId });
        if (cursor.moveToFirst()) {
            unreadeCount = cursor.getInt(0);
        }
        cursor.close();
        return unreadeCount;
    }
    
    public int getUnreadCount(String chatid, int userid) {
        int unreadeCount = 0;
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select newcount from im_chat where chatid = ?  and userid = ? ", new String[] { chatid, String.valueOf(userid) });
        // A chat with no im_chat row reports 0 unread.
        if (cursor.moveToFirst()) {
            unreadeCount = cursor.getInt(0);
        }
        cursor.close();
        return unreadeCount;
    }
    
    
    public int getContactCountWithUnReadMsg(int userid) {
        int count = 0;
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        // This counts chats with unread messages, not the messages themselves. Hidden chats are
        // left out, as in getUnreaderMessageCount.
        Cursor cursor = db.rawQuery("select chatid from im_chat where userid=? and newcount > 0 ",new String[]{String.valueOf(userid)});
        
        while (cursor.moveToNext()) {
            String chatId = cursor.getString(0);
            int status = 0;
            if(hideStatus.containsKey(chatId)){
                status = hideStatus.get(chatId);
            }
            if(status==0){
                count++;
            }
        }
        cursor.close();
        return count;
    }
    
    //------------------------------------------------聊天会话列表.------------------------------------------------------------------
    
    public String getChatSubject(String chatid) {
        String s = "";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select subject from im_chat where chatid=?", new String[] { chatid });
        // This returns "" when no row matches the chatid.
        if (cursor.moveToFirst()) {
            s = cursor.getString(0);
        }
        cursor.close();
        return s;
    }

    public String getFGroupName(String groupId) {
        String s = "";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select groupname,groupusernumber from im_fgroup where groupid=?", new String[] { groupId });
        if (cursor.moveToFirst()) {
            s = cursor.getString(0);
        }
        cursor.close();
        return s;
    }
    
    public void loadChat(int size, int offset, int userid, String str, List<ChatModel> list) {
        String sql = "select * from im_chat where userid=" + userid;
        ChatModel model;

        String querySQL;
        String[] selectionArgs = null;
        // str must not be null. An all-blank search string lists chats without a content filter.
        if ("".equals(str.trim())) {
            // offset is a page index, not a row count. With size 20 and offset 2, 40 rows are
            // skipped and rows 41 to 60 are returned. Only group_type 3 is listed, and chattype -1
            // and 5 are left out.
            querySQL = sql + " and chattype != -1"+" and chattype != "+ 5 + " " + " and group_type= "+3+" order by chattime desc"+" limit "+size+" offset "+size*offset;
        } else {
            querySQL = sql + " and content like ?" + " and chattype != -1"+" and chattype != "+ 5 + " " +" and group_type= "+3+" order by chattime desc"+" limit "+size+" offset "+size*offset;
            selectionArgs = new String[] {"%" + str.trim() + "%"};
        }

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery(querySQL, selectionArgs);
        while (cursor.moveToNext()) {
            model = new ChatModel();
            model.setChatid(getString(cursor, "chatid"));
            model.setSubject(getString(cursor, "subject"));
            model.setChattype(getInt(cursor, "chattype"));
            model.setContent(getString(cursor, "content"));
            model.setContenttype(getInt(cursor, "contenttype"));
            model.setChattime(getInt(cursor, "chattime"));
            model.setCreatorid(getInt(cursor, "creatorid"));
            if (model.getChattype() == 0) {
                // 如果是单聊的话，查询联系人的信息
                model.setSex(getContactSex(model.getChatid()));
                
                // 非默认语言时使用员工表中的名字
                if(ECloudApp.i().GetCurrnetLang()!=0){
                	OrganizationDAO orgDao = OrganizationDAO.getInstance();
                	// For single chats the chatid is the other user's id, so it must parse as an
                	// int or this throws NumberFormatException.
                	UserShortInfo usi = orgDao.getUserShortInfo(Integer.parseInt(model.getChatid()));
                	if(usi!=null){
                		model.setSubject(usi.getUsername());
                	}
                }
                
            }
            if (model.getChattype() == 7) {
                // 查询创建者的性别
                model.setSex(getContactSex(String.valueOf(model.getCreatorid())));
            }
            model.setUnReadCount(getInt(cursor, "newcount"));
            
            // 查询组员名称作为会话的名称展示
            if(model.getChattype()==1 && TextUtils.isEmpty(model.getSubject())){
                String memberName = getChatMemberName(model.getChatid()) ;
                
                model.setSubject(memberName.substring(0, memberName.length()-1));
            }
            list.add(model);
        }
        cursor.close();
    }

    public void loadRecentChat(int userid, String str, List<ChatModel> list) {
        String sql = "select * from im_chat where userid=" + userid;
        ChatModel model;

        String querySQL;
        String[] selectionArgs;
        if (TextUtils.isEmpty(str)) {
            // Without a search string, only rows with deleted=0 and isshow=1 are listed. A search
            // drops those two filters and matches the subject instead.
            querySQL = sql + " and deleted=0 and isshow=1 ";
            selectionArgs = null;
        } else {
            querySQL = sql + " and subject like ?";
            selectionArgs = new String[] {"%"+str.trim()+"%"};
        }
        
        if(str.length() != 0){
            // Search results are grouped by chattype after pinned chats. Both branches stop at 100
            // rows.
            querySQL = querySQL + " and  chattype != -1 and group_type != "+ 4 +" " +
            		 " order by is_top desc, chattype asc, chattime desc limit 100 offset 0" ;
        }else{
            querySQL = querySQL + " and  chattype != -1 and group_type != "+ 4 +" " +
            " order by  is_top desc, chattime desc limit 100 offset 0" ;
        }  
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery(querySQL, selectionArgs);

        while (cursor.moveToNext()) {
            model = new ChatModel();
            model.setChatid(getString(cursor, "chatid"));
            model.setSubject(getString(cursor, "subject"));
            model.setChattype(getInt(cursor, "chattype"));
            model.setCreatorid(getInt(cursor, "creatorid"));
            model.setContent(getString(cursor, "content"));
            model.setContenttype(getInt(cursor, "contenttype"));
            model.setChattime(getInt(cursor, "chattime"));
            model.setCreateTime(getInt(cursor, "create_time"));
            model.setIsTop(getInt(cursor, "is_top"));
            if (model.getChattype() == 0) {
                // 如果是单聊的话，查询联系人的信息
                model.setSex(getContactSex(model.getChatid()));
                
                // 非默认语言时使用员工表中的名字
                if(ECloudApp.i().GetCurrnetLang()!=0){
                	OrganizationDAO orgDao = OrganizationDAO.getInstance();
                	UserShortInfo usi = orgDao.getUserShortInfo(Integer.parseInt(model.getChatid()));
                	if(usi!=null){
                		model.setSubject(usi.getUsername());
                	}
                }
            }else if(model.getChattype() == 7){
                model.setUserid(getInt(cursor, "userid"));
                model.setSex(getContactSex(String.valueOf(model.getCreatorid())));
            }
            
            model.setUnReadCount(getInt(cursor, "newcount"));
            model.setGrouptype(getInt(cursor, "group_type"));
            // 查询组员名称作为会话的名称展示
            if(model.getChattype()==1 && model.getGrouptype()==3 && TextUtils.isEmpty(model.getSubject())){
                String memberName = getChatMemberName(model.getChatid()) ;
                
                // The empty check keeps substring from getting an end index of -1.
                if(!TextUtils.isEmpty(memberName)){
                    model.setSubject(memberName.substring(0, memberName.length()-1));
                }
            }
            list.add(model);
            
        }
        cursor.close();  

    }
    
    /**
     * 会话置顶
     * */
	public void setTop(String chatid) {
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues values = new ContentValues();
		values.put("is_top", 1);
		// The update matches on chatid alone, so every im_chat row with that chatid is pinned,
		// whatever its userid.
		db.update("im_chat", values, "chatid=?", new String[] { chatid });
	}

	/**
	 * 会话取消置顶
	 * */
	public void removeTop(String chatid) {
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues values = new ContentValues();
		values.put("is_top", 0);
		// Like setTop, this clears is_top on every row with this chatid.
		db.update("im_chat", values, "chatid=?", new String[] { chatid });
	}

    // 查询群组聊天中成员包含指定字符串的会话
    public void searchConversation(int userid, String str, List<ChatModel> list) {
        
        // Here str is not trimmed, unlike in loadChat and loadRecentChat.
        String[] vals = new String[] {"%"+str+"%"};
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select * from im_chat_member a , im_chat b where a.chatid = b.chatid and a.username like ? and  b.chattype != -1 and b.group_type != "+ 4 +" " +
                " order by  b.chattime desc limit 100 offset 0" , vals);
        boolean sign ;
        ChatModel model ;
        
        while (cursor.moveToNext()) {
            // 查询会话id
            String chatid = getString(cursor, "chatid");
            sign = false ;
            // 判断是否重复
            for (ChatModel chatModel : list) {
                if(chatModel.getChatid().equals(chatid)){
                    sign=true;
                    break;
                }
            }
            if(sign){
                 continue;
            }
            
            model = new ChatModel();
            model.setChatid(getString(cursor, "chatid"));
            model.setSubject(getString(cursor, "subject"));
            model.setChattype(getInt(cursor, "chattype"));
            model.setCreatorid(getInt(cursor, "creatorid"));
            model.setContenttype(getInt(cursor, "contenttype"));
            model.setChattime(getInt(cursor, "chattime"));
            model.setCreateTime(getInt(cursor, "create_time"));
            
            
            // 查询组员名称作为会话的名称展示
            if(model.getChattype()==1 && model.getGrouptype()==3 && TextUtils.isEmpty(model.getSubject())){
                String memberName = getChatMemberName(model.getChatid()) ;
                
                if(!TextUtils.isEmpty(memberName)){
                    model.setSubject(memberName.substring(0, memberName.length()-1));
                }
            }
            list.add(model);
            // This is set after the add, but list holds the same object, so the shown text still
            // changes. The text names the member who matched.
            model.setContent(context.getResources().getString(R.string.includeMember) +":" + getString(cursor, "username")+"");
        }
        cursor.close();
        
    }
    
    // 查询聊天内容中包含指定字符串的会话
    public void searchConversationContent(int userid, String str, List<ChatModel> list) {
        
        String[] vals = new String[] {String.valueOf(userid), "%"+str+"%"};
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        // distinct also covers b.userid and b.content, so one chat appears once for each distinct
        // matching message and sender. Rows already in list are not checked.
        Cursor cursor = db.rawQuery("select distinct a.chatid,a.subject,a.chattype,a.creatorid,b.userid, b.content,a.chattime,a.create_time,a.newcount from im_chat_content b,im_chat a  where b.chatid=a.chatid and b.ownerid = ? and b.content like " +
                    "? " + " order by a.chattime desc limit 100 offset 0" , vals);
        ChatModel model ;
        while (cursor.moveToNext()) {
            model = new ChatModel();
            model.setChatid(getString(cursor, "chatid"));
            model.setSubject(getString(cursor, "subject"));
            model.setChattype(getInt(cursor, "chattype"));
            model.setCreatorid(getInt(cursor, "creatorid"));
            model.setChattime(getInt(cursor, "chattime"));
            model.setCreateTime(getInt(cursor, "create_time"));
            
            // 查询联系人姓名和性别
            if(model.getChattype()==1 && model.getGrouptype()==3){
                if(TextUtils.isEmpty(model.getSubject())){
                    String memberName = getChatMemberName(model.getChatid()) ;
                    if(!TextUtils.isEmpty(memberName)){
                        model.setSubject(memberName.substring(0, memberName.length()-1));
                    }
                }
            }else if(model.getChattype()==0){
                model.setSex(getContactSex(model.getChatid())) ;
                
                // 非默认语言时使用员工表中的名字
                if(ECloudApp.i().GetCurrnetLang()!=0){
                	OrganizationDAO orgDao = OrganizationDAO.getInstance();
                	UserShortInfo usi = orgDao.getUserShortInfo(Integer.parseInt(model.getChatid()));
                	if(usi!=null){
                		model.setSubject(usi.getUsername());
                	}
                }
            }
            
            list.add(model);
            // The matching message text replaces the chat preview.
            model.setContent(getString(cursor, "content"));
            
        }
        cursor.close();
    }

}
