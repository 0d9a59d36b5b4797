package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.UserShortInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public final class ChatDAO {
	private static SimpleDateFormat sdf = new SimpleDateFormat("M月d日  HH:mm");
	/**
	 * The holder class is loaded on first access, so INSTANCE is created lazily and only once.
	 */
	private static class ChatDAOHolder {
		private final static ChatDAO INSTANCE = new ChatDAO();
	}

	private Context context = ECloudApp.i();
	private DatabaseHelper helper = DatabaseHelper.getInstance(context);
	
	/**
	 * Times are Unix seconds. Returns a formatted time only for the first message (lastTime 0) or
	 * when more than 180 seconds follow lastTime. For example, 1000 then 1200 gives a label, while
	 * 1000 then 1150 gives "".
	 */
	public static String getLastDate(int lastTime, int thisTime) {
		String date = "";
		if(lastTime == 0 || (thisTime - lastTime) > 180) {
			// The value is widened to long before multiplying by 1000, because seconds times 1000
			// overflows int.
			Date chatTime = new Date(((long) thisTime) * 1000);
			date = sdf.format(chatTime);
		}
		return date;
	}
	
	/**
	 * Used for history read backwards, so the gap is theLastTime minus thisTime, and an older
	 * message needs to be more than 180 seconds earlier to get a label.
	 */
	public static String getHistoryLastDate(int theLastTime, int thisTime) {
		String date = "";
		if(theLastTime == 0 || (theLastTime - thisTime) > 180) {
			Date chatTime = new Date(((long) thisTime) * 1000);
			date = sdf.format(chatTime);
		}
		return date;
	}
	 /**
	  * With replace, a row that conflicts on a unique key is swapped for the new one instead of
	  * failing the insert.
	  */
	 public void saveGroupTimespan(String groupId, int groupTimespan){
		 SQLiteDatabase database = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		database.execSQL("replace into group_timespan(group_id,timespan) values(?,?)", new Object[]{groupId,groupTimespan});
		 
	 }
	 /**
	  * Returns 0 when the group has no stored timespan.
	  */
	 public int getGroupTimespan(String groupId){
			 int timespan = 0;
			 Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(
						"select timespan from group_timespan where group_id=?", new String[]{groupId});
			 if (cursor.moveToNext()) {
				 timespan = cursor.getInt(0);
					}
			 cursor.close();
			return timespan;
	 }
	 
	 /**
	  * A null or empty groupId clears the whole table rather than doing nothing.
	  */
	 public void DeleteGroupTimespan(String groupId){
		 if(TextUtils.isEmpty(groupId)){
			 helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").execSQL("delete from group_timespan");
		 }else{
			 helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").execSQL("delete from group_timespan where group_id=?",new String[]{groupId});
		 }
	 }
	 
	 //获取会话的创建者
	 public int getYhwySenderId(String chatId) {
		 int senderId = 0;
		 Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery("select creatorid from im_chat where chatid=?", new String[]{chatId});
		 
			if (cursor.moveToNext()) {
				senderId = cursor.getInt(0);
			}
			cursor.close();
			
			return senderId;
		}
	 // 加载会话记录，每次最多15条
	 public void loadYhwyChatContent(String chatId, int ownerId, int chatTime, ArrayList<ChatContentModel> list, HashSet<Integer> idSet) {
			
		 String sql = "";
			if (chatTime > 0) {
				sql = "select * from (select * from (select * from im_chat_content where chatid=? and ownerid=?  and chattime < "
						+ chatTime;
			} else {
				sql = "select * from (select * from (select * from im_chat_content where chatid=? and ownerid=? ";
			}
			// The inner query takes the newest 15 rows, and the outer query turns them back to
			// oldest first for display.
			sql += "  order by chattime desc,_id desc) a limit 15 offset 0)  b order by chattime asc, _id asc";
			Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[] { chatId, String.valueOf(ownerId) });
			int lastDateTime = 0;
			OrganizationDAO dao = OrganizationDAO.getInstance();
			while (cursor.moveToNext()) {
				ChatContentModel model = new ChatContentModel();
				int msgId = getInt(cursor, "_id");
				if (idSet.contains(msgId)) {
					continue;
				}
				idSet.add(msgId);
				model.setId(msgId);
				model.setMsgid(getLong(cursor, "msg_id"));
				model.setChatid(getString(cursor, "chatid"));
				model.setUserid(getInt(cursor, "userid"));
				model.setContent(getString(cursor, "content"));
				int contentType = getInt(cursor, "contenttype");
				model.setContenttype(contentType);
				int chattime = getInt(cursor, "chattime");
				model.setChattime(chattime);
				// lastDateTime starts at 0, so the first message on each page always gets a date
				// label.
				String date1 = getFristDate(lastDateTime, chattime);
				model.setChatdate(date1);
				model.setAttachment(getString(cursor, "attachment"));
				model.setAttachmentName(getString(cursor, "attachment_name"));
				model.setAttachmentUrl(getString(cursor, "attachment_url"));
				model.setAttachmentSize(getInt(cursor, "attachment_size"));
				model.setReadflag(getInt(cursor, "readflag"));

				if (model.getAttachment() != null) {
					model.setAttachment(model.getAttachment().replace("/csair_ecloud/", "/CTX/"));
				}
				int sendflag = getInt(cursor, "sendflag");
				// A stored sendflag of 1 is shown as 2. Every other value passes through
				// unchanged.
				if (sendflag == 1) {
					model.setSendflag(2);
				} else {
					model.setSendflag(sendflag);
				}
				int senderId = model.getUserid();
				UserShortInfo info = dao.getUserShortInfo(senderId);
				if (info == null) {
					model.setUsername(context.getResources().getString(R.string.unkown));
					model.setUserSex(1);
				} else {
					model.setUsername(info.getUsername());
					model.setUserSex(info.getSex());
				}
				model.setListenflag(getInt(cursor, "listenflag"));
				model.setMsgid(getLong(cursor, "msg_id"));
				model.setReceipt(getInt(cursor, "receipt"));
				model.setFromToFlag(getInt(cursor, "fromToFlag"));
				model.setMsgType(getInt(cursor, "msg_type"));
				model.setYhbyReadTag(getInt(cursor, "yhby_read_tag"));
				// 计算未读数
				if (model.getFromToFlag() == 2) {
					// For messages with fromToFlag 2, the count is all members minus members with
					// read state 1. For example, 10 - 4 gives "6".
					model.setYhbyCount(YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(model.getMsgid())) - YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(model.getMsgid()), 1) + "");
				}
				list.add(model);
				// 最后一次显示聊天内容时间
				if (chattime - lastDateTime > 180) {
					lastDateTime = chattime;
				}
			}
			cursor.close();
		}
	 /***
	  * 将chattype=7的会话迁移为单聊会话
	  */
	 public void migrateYHWY() {
		 
		 try {
			 SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
				Cursor cursor = db.rawQuery("select  *  from im_chat where chattype=7", null);
				ArrayList<ChatModel> list = new ArrayList<ChatModel>();
				while (cursor.moveToNext()) {
					ChatModel model = new  ChatModel();
					model.setChatid(getString(cursor, "chatid"));
					model.setSubject(getString(cursor, "subject"));
					model.setChattype(getInt(cursor, "chattype"));
					model.setCreatorid(getInt(cursor, "creatorid"));
					model.setContent(getString(cursor, "content"));
					model.setContenttype(getInt(cursor, "contenttype"));
					model.setChattime(getInt(cursor, "chattime"));
					model.setUserid(getInt(cursor, "userid"));

					model.setUnReadCount(getInt(cursor, "newcount"));
					model.setCreateTime(getInt(cursor, "create_time"));
					list.add(model);
				}
				
				cursor.close();

				// Estimated server time in milliseconds: the last server time in seconds times
				// 1000, plus the device time elapsed since then.
				long nowTime = ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
				for (ChatModel chat : list) {
					long startTime = chat.getCreateTime() * 1000L;
					String chatId = chat.getChatid();
					if (startTime == 0) {
						cursor = db.rawQuery("select chattime from im_chat_content where chatid=? order by chattime asc, _id asc",
								new String[] { chatId });
						if (cursor.moveToNext()) {
							int chattime = cursor.getInt(0);
							startTime = chattime;
						}
						cursor.close();
					} 
					// 72 hours is 259,200,000 ms. Chats younger than that stay chattype 7.
					if ((nowTime - startTime) > (72l * 3600l* 1000l)) {//大于72小时才转为单聊会话
						// Messages move to the creator's single chat before any im_chat row
						// changes, so they follow whether the rows are merged or renamed.
						db.execSQL("update im_chat_content set chatid=? where chatid=?", new Object[] { chat.getCreatorid(), chatId });
						// 已超过72小时的会话
						cursor = db.rawQuery("select chattime,deleted from im_chat where userid=? and chatid=?", new String[] { String.valueOf(chat.getUserid()), String.valueOf(chat.getCreatorid())});
						if (cursor.moveToNext()) {
							int chattime = cursor.getInt(0);
							int deleted = cursor.getInt(1);
							// 更改时间相等会存在重复数据
							if (chattime < chat.getChattime()) {
								db.execSQL("update im_chat set deleted=0,  content=?, contenttype=?,chattime=?,newcount=newcount+? "
										+ "where chatid=?  " + " and userid=? and chattime<?",
										new Object[] { chat.getContent(), chat.getContenttype(), chat.getChattime(),
												chat.getUnReadCount(),chat.getCreatorid(), chat.getUserid(), chat.getChattime() });
							}else{// 为了获取未读数
								// An older summary still adds its unread count to the target and
								// undeletes it when that count is above zero.
								if(chat.getUnReadCount()>0){
									db.execSQL("update im_chat set  newcount=newcount+?,deleted=0  where chatid=?  and userid=?", new Object[]{chat.getUnReadCount(),chat.getCreatorid(),chat.getUserid()});
								}else{
									if(0!=deleted){//之前被删除了吗
										db.execSQL("update im_chat set  deleted=0  where chatid=?  and userid=?", new Object[]{chat.getCreatorid(),chat.getUserid()});
									}
								}
							}
							// After a merge, the chattype 7 row for this user is removed, leaving
							// one im_chat row.
							db.execSQL("delete from im_chat where chatid=?  and userid=? ", new Object[] { chat.getChatid(),chat.getUserid()});
						} else {
							// No single chat exists yet, so the chattype 7 row is renamed into one
							// with chattype 0.
							db.execSQL("update im_chat set chatid=?,chattype=? where chatid=?",
									new Object[] { chat.getCreatorid(), 0, chat.getChatid() });
						}
						cursor.close();

					} else {
						db.execSQL("update im_chat set create_time=? where chatid=?", new Object[] { startTime, chatId });
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	 }
	 
	 
	 /**
	  * Migrates one chattype 7 chat. Returns true if no such chat exists or it was migrated, and
	  * false while it is still within 72 hours. Unlike the bulk pass, newcount is not merged here.
	  */
	 public boolean migrateYHWY(String chat_id) {
		
			SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			Cursor cursor = db.rawQuery("select  *  from im_chat where chatid=? and chattype=7", new String[]{chat_id});
			ChatModel model = null;
			if (cursor.moveToNext()) {
			    model = new  ChatModel();
				model.setChatid(getString(cursor, "chatid"));
				model.setSubject(getString(cursor, "subject"));
				model.setChattype(getInt(cursor, "chattype"));
				model.setCreatorid(getInt(cursor, "creatorid"));
				model.setContent(getString(cursor, "content"));
				model.setContenttype(getInt(cursor, "contenttype"));
				model.setChattime(getInt(cursor, "chattime"));
				model.setUserid(getInt(cursor, "userid"));
				model.setUnReadCount(getInt(cursor, "newcount"));
				model.setCreateTime(getInt(cursor, "create_time"));
				
			} 
				cursor.close();
			if(model==null){
				return true;
			}	
			
			long nowTime = ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
				long startTime = model.getCreateTime() * 1000L;
				String chatId = model.getChatid();
				 if ((nowTime - startTime) > (72l * 3600l* 1000l)) {//大于72小时才转为单聊会话
							db.execSQL("update im_chat_content set chatid=? where chatid=?", new Object[] { model.getCreatorid(), chatId });
						// 已超过72小时的会话
						cursor = db.rawQuery("select chattime,deleted from im_chat where userid=? and chatid=?", new String[] { String.valueOf(model.getUserid()), String.valueOf(model.getCreatorid())});
						if (cursor.moveToNext()) {
							int chattime = cursor.getInt(0);
							int deleted = cursor.getInt(1);
							// 更改时间相等会存在重复数据
							if (chattime < model.getChattime()) {
								db.execSQL("update im_chat set deleted=0,  content=?, contenttype=?,chattime=? "
										+ "where chatid=?  " + " and userid=? and chattime<?",
										new Object[] { model.getContent(), model.getContenttype(), model.getChattime(),
												model.getCreatorid(), model.getUserid(), model.getChattime() });
							}else{
								if(0!=deleted){//之前被删除了吗
									db.execSQL("update im_chat set  deleted=0  where chatid=?  and userid=?", new Object[]{model.getCreatorid(),model.getUserid()});
								}
							}
							db.execSQL("delete from im_chat where chatid=?  and userid=? ", new Object[] { model.getChatid(),model.getUserid()});
						} else {
							db.execSQL("update im_chat set chatid=?,chattype=? where chatid=?",
									new Object[] { model.getCreatorid(), 0, model.getChatid() });
						}
						cursor.close();
						
						return true;
					}else{
						return false;
					}	
					
	}

	/**
	 * Returns the newest chat of type 1 created by its own owner whose member rows match users, or
	 * "" if none does. The index i only moves forward, so members must come back in the same order
	 * as users. For example, users {3,5,8} matches members 3,5,8, but members 5,3 fail because 3
	 * lies before i.
	 */
	public String findChatGroupID(int users[]) {
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER")
				.rawQuery(
						"select chatid from im_chat where chattype = ? and creatorid = userid order by chattime desc",
						new String[] { String.valueOf(1) });
		int len = users.length;
		while (cursor.moveToNext()) {
			String chatId = cursor.getString(cursor.getColumnIndex("chatid"));
			if ("".equals(chatId.trim())) {
				continue;
			}
			Cursor cursorMember = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(
					"select userid from im_chat_member where chatid = ?", new String[] { chatId });
			int i = 0, j = 0;
			while (cursorMember.moveToNext()) {
				int userId = getInt(cursorMember, "userid");
				for (; i < len && userId != users[i]; i++);
				if (i < len) {
					j++;
					if (j > len) {
						break;
					}
				} else {
					break;
				}
			}
			cursorMember.close();
			// A match needs every member row found in users (i still in range) and exactly len
			// matched rows.
			if (i < len && j == len) {
				cursor.close();
				return chatId;
			}
		}
		cursor.close();
		return "";
	}
	
	
	/**
	 * Replaces the shared formatter for every later date label. Type 0 gives month-day text, and
	 * any other value gives M/d/y.
	 */
	public static void setDateFormat(int type){
		
		if(type == 0){
			
			sdf = new SimpleDateFormat("M月d日  HH:mm");
		}else{
			
			sdf = new SimpleDateFormat("M/d/y  HH:mm");
		}
		
	}
	
	/*
	 * 获取所有文件消息
	 * */
	public List<ChatContentModel> getFiles(int owerId){
		List<ChatContentModel> list = new ArrayList<ChatContentModel>();
		SQLiteDatabase database = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor cursor = database.rawQuery("select * from im_chat_content where ownerid = ? and contenttype = 4 and fromToFlag=1 order by chattime desc", 
				new String[]{String.valueOf(owerId)});
		OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
		while(cursor.moveToNext()){
			ChatContentModel message = new ChatContentModel();
			message.setId(getInt(cursor, "_id"));
			message.setMsgid(getLong(cursor, "msg_id"));
			message.setChatid(getString(cursor, "chatid"));
			message.setUserid(getInt(cursor, "userid"));
			message.setContent(getString(cursor, "content"));
			message.setContenttype(getInt(cursor, "contenttype"));
			message.setChattime(getInt(cursor, "chattime"));
			message.setAttachment(getString(cursor, "attachment"));
			message.setAttachmentName(getString(cursor, "attachment_name"));
			message.setAttachmentUrl(getString(cursor, "attachment_url"));
			message.setAttachmentSize(getInt(cursor, "attachment_size"));
			message.setReadflag(getInt(cursor, "readflag"));
			message.setSendflag(getInt(cursor, "sendflag"));
			message.setReceipt(getInt(cursor, "receipt"));
			message.setMsgid(getLong(cursor, "msg_id"));
			message.setListenflag(getInt(cursor, "listenflag"));
			message.setFromToFlag(getInt(cursor, "fromToFlag"));
			message.setYhbyReadTag(getInt(cursor, "yhby_read_tag"));
			message.setMsgType(getInt(cursor, "msg_type"));
			message.setIsthumbnail(getInt(cursor, "isthumbnail"));
			if (message.getAttachment() != null) {
				message.setAttachment(message.getAttachment().replace("/csair_ecloud/", "/CTX/"));
			}
			if(message.getFromToFlag() ==2){
				int totalCount = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(message.getMsgid())) ;
				int readCount = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(message.getMsgid()),1);
				message.setYhbyCount((totalCount - readCount)+"");
			}
			int useId = message.getUserid();
			UserShortInfo user = organizationDAO.getUserShortInfo(useId);
			if(user == null){
				message.setUsername(context.getResources().getString(R.string.unkown));
				message.setUserSex(1);
			}else{
				message.setUsername(user.getUsername());
				message.setUserSex(user.getSex());
			}
			list.add(message);
		}
		cursor.close();
		return list;
	}
	
	public void saveChatFile(ChatFileModel model){
		SQLiteDatabase database = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		ContentValues values = new ContentValues();
		values.put("ownerid", model.getOwnerid());
		values.put("chatid", model.getChatid());
		values.put("msg_id", model.getMessageid());
		values.put("senderid", model.getSenderid());
		values.put("sendtime", model.getSenderTime());
		values.put("file_path", model.getFilePath());
		values.put("file_name", model.getFileName());
		values.put("file_url", model.getFileUrl());
		values.put("file_size", model.getFileSize());
		values.put("file_load_size", model.getFileLoadSize());
		values.put("download_flag", model.isDownload() ? 1 : 0);
		values.put("expire_flag", model.getExpireFlag());
		database.insert("im_file", null, values);
	}
	
	/**
	 * Deletes and then re-inserts the row, so the file row gets a new _id, and a missing row
	 * simply gets inserted.
	 */
	public void updateChateFile(ChatFileModel model){
		SQLiteDatabase database = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		database.delete("im_file", "ownerid = ? and file_url=? and msg_id = ?", new String[]{model.getOwnerid() + "",model.getFileUrl(),model.getMessageid() + ""});
		ContentValues values = new ContentValues();
		values.put("ownerid", model.getOwnerid());
		values.put("chatid", model.getChatid());
		values.put("msg_id", model.getMessageid());
		values.put("senderid", model.getSenderid());
		values.put("sendtime", model.getSenderTime());
		values.put("file_path", model.getFilePath());
		values.put("file_name", model.getFileName());
		values.put("file_url", model.getFileUrl());
		values.put("file_size", model.getFileSize());
		values.put("file_load_size", model.getFileLoadSize());
		values.put("download_flag", model.isDownload() ? 1 : 0);
		values.put("expire_flag", model.getExpireFlag());
		database.insert("im_file", null, values);
		
	}
	
	public ArrayList<ChatFileModel> loadChatFile(int ownerId){
		ArrayList<ChatFileModel> models = new ArrayList<ChatFileModel>();
		SQLiteDatabase database = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		// The sort is written into the selection string because this query call gets no separate
		// orderBy.
		Cursor cursor = database.query("im_file", null, "ownerid = ? order by sendtime desc", new String[]{String.valueOf(ownerId)}, null, null, null);
		while(cursor.moveToNext()){
			ChatFileModel model = new ChatFileModel();
			model.setOwnerid(ownerId);
			model.setId(getInt(cursor, "_id"));
			model.setChatid(getString(cursor, "chatid"));
			model.setMessageid(getLong(cursor, "msg_id"));
			model.setSenderid(getInt(cursor, "senderid"));
			model.setSenderTime(getInt(cursor, "sendtime"));
			model.setFilePath(getString(cursor, "file_path"));
			model.setFileName(getString(cursor, "file_name"));
			model.setFileUrl(getString(cursor, "file_url"));
			model.setFileSize(getInt(cursor, "file_size"));
			model.setFileLoadSize(getInt(cursor, "file_load_size"));
			model.setDownload(getInt(cursor, "download_flag") == 1);
			model.setExpireFlag(getInt(cursor, "expire_flag"));
			models.add(model);
		}
		cursor.close();
		return models;
	}
	/*删除文件消息*/
	public void deleteChatFile(int id){
		SQLiteDatabase database = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		database.execSQL("delete from im_file where _id = ?", new Object[]{id});
	}
	/*是否删除会话*/
	public boolean isDeletedChat(String chatId, int ownerId) {
		SQLiteDatabase database = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor cursor = database.query("im_chat", null, "chatid = ? and userid = ?", new String[]{chatId, String.valueOf(ownerId)}, null, null, null);
		boolean isDeleted = false;
		if(cursor.moveToNext()){
			isDeleted = getInt(cursor, "deleted") != 0;
		}
		cursor.close();
		return isDeleted;
	}
	public void saveVoiceText(String msgId, String fromUserId, String chatTime, String message) {
		SQLiteDatabase database = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		ContentValues cv = new ContentValues();
		cv.put("msg_id", msgId);
		cv.put("user_id", fromUserId);
		cv.put("msg_time", chatTime);
		cv.put("message", message);
		database.insert("voice_to_text", null, cv);
	}

	/**
	 * Returns null when no text is saved for msgId.
	 */
	public String getVoiceText(String msgId) {
		SQLiteDatabase database = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor cursor = database.rawQuery("select audio_txt_id,message from voice_to_text where msg_id = ?", new String[]{msgId});
		String message = null;
		if(cursor.moveToNext()){
			message = getString(cursor, "message");
		}
		cursor.close();
		return message;
	}
	
	/**
	 * 查询会话中contenttype为100的消息是否恰好有一条
	 * @param chatId
	 * @return 
	 */
	public boolean isNotExistChatContent(String chatId){
		boolean isExsit = true;
		SQLiteDatabase database = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor cursor = database.rawQuery("select msg_id from im_chat_content where chatid=? and contenttype=?",
				new String[] { String.valueOf(chatId), String.valueOf("100") });
		
		int count = cursor.getCount() ;
		cursor.close();
		if(count ==1){
			isExsit = true;
		}else{
			isExsit = false;
		}
		return isExsit;
	}

}
