package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.UserShortInfo;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;

public final class ChatDAO {

	private DatabaseHelper helper;

	private String[] ChatMembercolumns = { "_id", "chatid", "userid", "username" };

	/**
	 * Holder idiom. The instance is built on the first getInstance call, and class initialisation
	 * makes that happen only once, even with concurrent callers.
	 */
	private static class ChatDAOHolder{
		private static final ChatDAO INSTANCE = new ChatDAO();
	}
	public static ChatDAO getInstance() {
		return ChatDAOHolder.INSTANCE;
	}

	private Context context;
	// 定义时间差180秒
	private static final int INTERVAL = 3 * 60;

	private static SimpleDateFormat sdf = new SimpleDateFormat("M月d日  HH:mm");

	private HashMap<String, Integer> hideStatus;
	private HashSet<String> chats;
	private HashMap<Integer, String> contacts;
	private ChatDAO() {
		context = ECloudApp.i();
		hideStatus = ECloudApp.i().getHideStatus();
		helper = DatabaseHelper.getInstance(context);
		chats = new HashSet<String>();
		contacts = new HashMap<Integer, String>();
	}

	public String getUsername(int userId) {
		String username = "";
		// Names that are found are cached for the life of this singleton and never refreshed.
		// Misses are not cached, so an unknown user is queried again on every call and "" is
		// returned.
		if (contacts.containsKey(userId)) {
			username = contacts.get(userId);
		} else {
			SQLiteDatabase db = helper.getReadableDatabase("<db-password>");
			String sql = "select username from im_user where user_id=?";

			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userId) });
			if (cursor.moveToFirst()) {
				// 缓存查询到的用户名
				username = cursor.getString(0);
				contacts.put(userId, username);
			}
			cursor.close();
		}
		return username;
	}

	/**
	 * Returns "" when no user has this name. The ID is read as text.
	 */
	public String getUserId(String username) {
		String userId = "";
		SQLiteDatabase db = helper.getReadableDatabase("<db-password>");
		String sql = "select user_id from im_user where username=?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(username) });
		if (cursor.moveToFirst()) {
			userId = cursor.getString(0);
		}
		cursor.close();
		return userId;
	}


	public String getUserIdForUserCode(String usercode) {
		String userId = "";
		SQLiteDatabase db = helper.getReadableDatabase("<db-password>");
		String sql = "select user_id from im_user where usercode=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(usercode) });
		if (cursor.moveToFirst()) {
			userId = cursor.getString(0);
		}
		cursor.close();
		return userId;
	}

	/**
	 * The match includes the owner, so the same msg_id stored under another account does not
	 * count.
	 */
	public boolean isExistMsgId(long msgId,int userId) {
		boolean isExist = false;
		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");

		String sql = "select msg_id from im_chat_content where msg_id=? and ownerid=?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(msgId),String.valueOf(userId) });
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	public int[] saveChatContent(int chatType, ChatContentModel content, boolean updateCount) {
		String chatId = content.getChatid();
		// The chat row must exist before the im_chat updates below, or they would match nothing.
		if (!existChat(chatId, content.getSelfid())) {
			createChat(chatType, content);
		}

		int[]requestImageIds=null;
		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");
		//保存图片信息
		HashMap<String, String> images = content.getImages();
		if (images != null && images.size() > 0) {
			requestImageIds = new int[images.size()];
			int index = 0;
			for (String key : images.keySet()) {
				String attachameName = images.get(key);
				ContentValues cv = new ContentValues();
				cv.put("chatid", chatId);
				//图片消息ID由原消息ID除以(序号+10)得到
				cv.put("msg_id", content.getMsgid()/(index+10));
				cv.put("userid", content.getUserid());
				cv.put("content", "");
				cv.put("message", content.getMessage());
				cv.put("contenttype", 1);
				cv.put("attachment", content.getAttachment());
				cv.put("attachment_name", attachameName);
				// The stored URL is the name without its last extension, so "a.b.png" becomes
				// "a.b". A name with no dot makes substring throw.
				cv.put("attachment_url", attachameName.substring(0, attachameName.lastIndexOf(".")));
				cv.put("attachment_size", 0);// 缩略图不计算文件大小
				cv.put("chattime", content.getChattime());
				cv.put("readflag", content.getReadflag());
				cv.put("sendflag", content.getSendflag());
				cv.put("ownerid", content.getSelfid());
				cv.put("isthumbnail", content.getIsthumbnail());
				cv.put("fromToFlag",content.getFromToFlag());
				cv.put("msg_type",content.getMsgType());
				cv.put("robot_flag",content.getRobot_flag());
				cv.put("robot_agent",content.getAgent_flag());
				
				long id = db.insert("im_chat_content", null, cv);
				// index only advances after a successful insert. A failed insert leaves a trailing
				// 0 in the returned array, and the next image reuses the same divisor.
				if (id > 0) {
					requestImageIds[index++] = (int) id;
				}
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("msg_id", content.getMsgid());
		cv.put("chatid", chatId);
		cv.put("userid", content.getUserid());
		cv.put("content", content.getContent());
		cv.put("message", content.getMessage());
		cv.put("contenttype", content.getContenttype());
		cv.put("chattime", content.getChattime());
		cv.put("readflag", content.getReadflag());
		cv.put("sendflag", content.getSendflag());
		cv.put("attachment", content.getAttachment());
		cv.put("attachment_name", content.getAttachmentName());
		cv.put("attachment_url", content.getAttachmentUrl());
		cv.put("attachment_size", content.getAttachmentSize());
		cv.put("receipt", content.getReceipt());
		cv.put("ownerid", content.getSelfid());
		cv.put("isthumbnail", content.getIsthumbnail());
		cv.put("fromToFlag",content.getFromToFlag());
		cv.put("msg_type",content.getMsgType());
		cv.put("robot_flag",content.getRobot_flag());
		cv.put("robot_agent",content.getAgent_flag());
		
		String chatContent=content.getContent();
		//判断是否存在@消息
		int selfid=ECloudApp.i().getLoginInfo().getUserid();
		UserShortInfo userShortInfo=OrganizationDAO.getInstance().getUserShortInfo(selfid);
		String selfName=userShortInfo==null?"":userShortInfo.getUsername().trim();
		if(chatContent.contains("@"+selfName)||chatContent.contains(ECloudApp.i().getResources().getString(R.string.to_other_all))){
			cv.put("isaite",1);
		}

		// On failure im_chat is left unchanged and content keeps its old id and summary. Image
		// rows inserted above stay in the table, and their IDs are still returned.
		long id = db.insert("im_chat_content", null, cv);
		if (id > 0) {
			content.setId((int) id);
			cv.clear();
			String chatContent1 = content.getContent();
			// The summary keeps at most the first 20 characters. For chat types 1, 2 and 4 it is
			// then prefixed with "sender:" when the sender's name is known, so it can run longer
			// than 20.
			if (!TextUtils.isEmpty(chatContent1) && chatContent1.length() > 20) {
				chatContent1 = chatContent1.substring(0, 20);
			}
			if (chatType == 1 || chatType == 2 || chatType == 4) {
				int userid = content.getUserid();
				String username = getUsername(userid);
				if (!TextUtils.isEmpty(username)) {
					chatContent1 = username + ":" + chatContent1;
				}
			}

			if (updateCount) {
				// 如果没有读，更新最新消息数
				if (content.getReadflag() == 0) {
					// 获得未读消息数
					int newCount = getUnreadCount(chatId, content.getSelfid());
					// The result is the stored unread count plus this message. A negative count is
					// treated as 0, so the value written is at least 1.
					if (newCount < 0) {
						newCount = 0;
					}
					cv.put("newcount", newCount + 1);
				}
				// 更新最后消息时间
				cv.put("create_time", content.getGrouptime());
			}
			// 当消息存入数据库时状态自动更新为没有删除
			cv.put("deleted", 0);
			cv.put("isshow", 1);
			db.update("im_chat", cv, "chatid=? and userid=?", new String[] { chatId,
					String.valueOf(content.getSelfid()) });
			cv.clear();
			cv.put("contenttype", content.getContenttype());
			cv.put("content", chatContent1);
			cv.put("chattime", content.getChattime());
			// The summary is only rewritten when the message is not older than the time cached in
			// chatMap for this chat. The chattime<=? clause applies the same rule in the database
			// when the cache has no entry, so an older message that arrives late never replaces a
			// newer summary. The map is updated even when that clause matched no row.
			if ( !ECloudApp.i().chatMap.containsKey(chatId) || ECloudApp.i().chatMap.get(chatId).intValue()<= content.getChattime()) {
				// 仅当消息时间不早于已记录的时间时更新会话摘要
				db.update("im_chat", cv, "chatid=? and userid=? and chattime<=?", new String[] { chatId, String.valueOf(content.getSelfid()),
						String.valueOf(content.getChattime()) });
				// 修改Map信息。
				ECloudApp.i().chatMap.remove(chatId);
				ECloudApp.i().chatMap.put(chatId, content.getChattime());
			}
			content.setChatContent(chatContent1);
		} else {
			DBLog.writeLoseMesage("消息入库失败 ,msgid=" + content.getMsgid() + ",内容 ：" + content.getContent());
		}
		return requestImageIds;
	}

	public void saveSyncCollectionContent(ChatFavoriteModel collectModel, int userid) {

		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");
		ContentValues cv = new ContentValues();
		cv.put("userid", userid);
		cv.put("updatetime", collectModel.getUpdatetime() + "");
		cv.put("updatetype", 1);
		cv.put("serder", collectModel.getSerder());
		cv.put("isgroup", collectModel.getIsgroup());
		cv.put("groupid", collectModel.getGroupid());
		cv.put("msg_id", collectModel.getMsg_id());
		cv.put("sendtime", collectModel.getSendtime());
		cv.put("fileName", collectModel.getFileName());
		cv.put("filelen", collectModel.getFilelen());
		cv.put("filepath", collectModel.getFileattachment());
		cv.put("fileurl", collectModel.getFileurl());
		// A null message is replaced with "" on the model itself, so the caller sees the change.
		if (collectModel.getMessage() == null) {
			collectModel.setMessage("");
		}
		cv.put("message", collectModel.getMessage());
		cv.put("isthumbnail", 1);
		cv.put("content", collectModel.getContent());
		cv.put("msgsize", collectModel.getMsg_size());
		cv.put("msgtype", collectModel.getMsg_type());

		db.insert("im_chat_collection", null, cv);

	}

	/**
	 * Takes updatetime from the first row in descending order. Returns 0 when the user has no
	 * collection rows.
	 */
	public int getCollectionMaxTime(int userId) {
		int maxTime = 0;
		SQLiteDatabase db = helper.getReadableDatabase("<db-password>");

		String sql = "select * from im_chat_collection where userid= ? order by updatetime desc";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userId) });
		if (cursor.moveToNext()) {
			maxTime = getInt(cursor, "updatetime");
		}
		cursor.close();
		return maxTime;
	}

	public boolean isExistCollectMsgId(long msgId, int userId) {
		boolean isExist = false;
		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");
		String sql = "select msg_id from im_chat_collection where msg_id=? and userid=?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(msgId), String.valueOf(userId) });
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	public int[] saveCollectionContent(int chatType, ChatContentModel content, int userId, boolean updateCount) {
		String chatId = content.getChatid();
		if (!existChat(chatId, content.getSelfid())) {
			createChat(chatType, content);
		}

		int[]requestImageIds=null;
		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");
		HashMap<String, String> images = content.getImages();
		// 保存所有的图片信息
		if (images != null && images.size() > 0) {
			requestImageIds = new int[images.size()];
			int index = 0;
			for (String key : images.keySet()) {
				String fileurl = images.get(key);
				ContentValues cv = new ContentValues();
				cv.put("userid", userId);
				// Seconds since the epoch, stored as text.
				cv.put("updatetime", (int) (System.currentTimeMillis() / 1000) + "");
				cv.put("updatetype", 1);
				cv.put("serder", content.getUserid());
				// A non-zero group time marks the entry as a group message.
				if (content.getGrouptime() != 0) {
					cv.put("isgroup", 1);
				} else {
					cv.put("isgroup", 0);
				}

				cv.put("content", content.getMessage());
				cv.put("groupid", content.getChatid());
				// Unlike chat image rows, collection image rows share the original msg_id.
				cv.put("msg_id", content.getMsgid());
				cv.put("sendtime", content.getChattime());
				cv.put("sendtime", content.getChattime());

				cv.put("fileName", content.getAttachmentName());
				cv.put("filelen", content.getAttachmentSize());
				cv.put("filepath", content.getAttachment());
				cv.put("fileurl", fileurl.substring(0, fileurl.lastIndexOf(".")));
				cv.put("msgtype", content.getContenttype());
				cv.put("isthumbnail", content.getIsthumbnail());

				long id = db.insert("im_chat_collection", null, cv);
				
				if (id > 0) {
					requestImageIds[index++] = (int) id;
				}
			}
		}

		ContentValues cv = new ContentValues();
		cv.put("userid", userId);
		cv.put("updatetime", (int) (System.currentTimeMillis() / 1000) + "");
		cv.put("updatetype", 1);
		cv.put("serder", content.getUserid());
		// 有群组时间的视为群聊消息
		if (content.getGrouptime() != 0) {
			cv.put("isgroup", 1);
		} else {
			cv.put("isgroup", 0);
		}
		cv.put("msg_id", content.getMsgid());

		cv.put("groupid", content.getChatid());
		cv.put("sendtime", content.getChattime());
		cv.put("fileName", content.getAttachmentName());
		cv.put("filelen", content.getAttachmentSize());
		cv.put("filepath", content.getAttachment());
		cv.put("fileurl", content.getAttachmentUrl());
		cv.put("message", content.getContent());
		cv.put("content", content.getMessage());
		cv.put("msgsize", 0);
		cv.put("msgtype", content.getContenttype());
		cv.put("isthumbnail", content.getIsthumbnail());

		long id = db.insert("im_chat_collection", null, cv);
		if (id > 0) {
			content.setId((int) id);
		}
		
		return requestImageIds;
	}

	//保存撤回消息
	public int[] saveRevokeContent(int chatType, ChatContentModel content, boolean updateCount) {
		String chatId = content.getChatid();
		if (!existChat(chatId, content.getSelfid())) {
			createChat(chatType, content);
		}

		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");
		ContentValues cv = new ContentValues();
		cv.put("msg_id", content.getMsgid());
		cv.put("chatid", chatId);
		cv.put("userid", content.getUserid());
		cv.put("content", content.getContent());
		cv.put("contenttype", content.getContenttype());
		cv.put("chattime", content.getChattime());
		cv.put("readflag", content.getReadflag());
		cv.put("sendflag", content.getSendflag());
		cv.put("receipt", content.getReceipt());
		cv.put("ownerid", content.getSelfid());
		cv.put("fromToFlag",content.getFromToFlag());
		cv.put("msg_type",content.getMsgType());
		cv.put("yhwy_src_msg_id",content.getSrcMsgid());

		long id = db.insert("im_chat_content", null, cv);
		if (id > 0) {
			content.setId((int) id);
			cv.clear();
			String chatContent1 = content.getContent();
			if (!TextUtils.isEmpty(chatContent1) && chatContent1.length() > 20) {
				chatContent1 = chatContent1.substring(0, 20);
			}
			if (chatType == 1 || chatType == 2 || chatType == 4) {
				int userid = content.getUserid();
				String username = getUsername(userid);
				if (!TextUtils.isEmpty(username)) {
					chatContent1 = username + ":" + chatContent1;
				}
			}

			if (updateCount) {
				// 如果没有读，更新最新消息数
				if (content.getReadflag() == 0) {
					// 获得未读消息数
					int newCount = getUnreadCount(chatId, content.getSelfid());
					if (newCount < 0) {
						newCount = 0;
					}
					cv.put("newcount", newCount + 1);
				}
				// 更新最后消息时间
				cv.put("create_time", content.getGrouptime());
			}
			// 当消息存入数据库时状态自动更新为没有删除
			cv.put("deleted", 0);
			// Unlike saveChatContent, isshow is not touched here.
			db.update("im_chat", cv, "chatid=? and userid=?", new String[] { chatId,
					String.valueOf(content.getSelfid()) });
			cv.clear();
			cv.put("contenttype", content.getContenttype());
			cv.put("content", chatContent1);
			cv.put("chattime", content.getChattime());
			if ( !ECloudApp.i().chatMap.containsKey(chatId) || ECloudApp.i().chatMap.get(chatId).intValue()<= content.getChattime()) {
				// 仅当消息时间不早于已记录的时间时更新会话摘要
				db.update("im_chat", cv, "chatid=? and userid=? and chattime<=?", new String[] { chatId, String.valueOf(content.getSelfid()),
						String.valueOf(content.getChattime()) });
				// 修改Map信息。
				ECloudApp.i().chatMap.remove(chatId);
				ECloudApp.i().chatMap.put(chatId, content.getChattime());
			}
			content.setChatContent(chatContent1);
		} else {
			DBLog.writeLoseMesage("消息入库失败 ,msgid=" + content.getMsgid() + ",内容 ：" + content.getContent());
		}
		// Always returns null, because revoke records store no image rows.
		return null;
	}
	
	/*
	 * 撤回消息时更新消息内容和类型，并删除本地的图片和文件
	 */
	public void updateContenttype(String msgId, int contentType, String msg,
			String fromUserCode, int isThumbnail) {
		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");
		ContentValues cv = new ContentValues();
		//更新消息的内容
		cv.put("content", msg);
		//图片和文件撤回更新成文本消息
		cv.put("msg_type", contentType);
		
		long mid=0;
		try {
			// If msgId is not a number the exception is swallowed and mid stays 0, so the updates
			// below target rows whose msg_id is 0.
			mid = Long.valueOf(msgId);
		} catch (Exception e) {
		}
		// 同时更新原消息及由其派生的图片消息ID
		for (int i = 0; i < 3; i++) {
			db.update("im_chat_content", cv, "msg_id = ?",
					new String[]{ "" + mid });
			 mid=mid /(i+10);
			 System.out.println(mid);
		}

		// A failed change notification is logged and does not stop the file cleanup below.
		try {
			//修改相册数据
			context.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Local files and the im_file row are cleaned up only when isThumbnail is 1. Otherwise
		// only the message rows change.
		if (isThumbnail == 1) {
			Cursor cursor = helper.getReadableDatabase("<db-password>").rawQuery(
					"select attachment_url from im_chat_content where msg_id=?", new String[] { msgId });
			String attachmentUrl = null;

			if (cursor.moveToNext()) {
				attachmentUrl = cursor.getString(0);
			}
			cursor.close();
			String filePath = String.format(FileHelper.ECLOUD_IMAGE, ECloudApp.i().getLoginInfo().getUsercode(), fromUserCode);
			//删除本地的图片
			File f = new File(filePath + attachmentUrl + ".png");
			try {
				// Both the .png and the .jpg form of the image are removed, each only if it lies
				// inside the user's image folder.
				if (f.getName() != null && f.getName().startsWith(attachmentUrl)
						&& isInsideFolder(new File(filePath), f)) {
					f.delete();
				}
				File f1 = new File(filePath + attachmentUrl + ".jpg");
				if (f1.getName() != null && f1.getName().startsWith(attachmentUrl)
						&& isInsideFolder(new File(filePath), f1)) {
					f1.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//查询文件名
			Cursor cursor2 = helper.getReadableDatabase("<db-password>").rawQuery(
					"select file_name from im_file where msg_id=?", new String[] { msgId });
			String fileName = null;

			if (cursor2.moveToNext()) {
				fileName = cursor2.getString(0);
			}
			cursor2.close();
			String filePath2 = String.format(FileHelper.ECLOUD_FILE, ECloudApp.i().getLoginInfo().getUsercode());
			//删除本地的文件
			File f2 = new File(filePath2 + fileName);
			if (f2.exists() && isInsideFolder(new File(filePath2), f2)) {
				f2.delete();
			}
			
			//更新数据库中的本地文件地址等信息
			ContentValues cv2 = new ContentValues();
			cv2.put("file_name", "");
			cv2.put("file_url", "");
			cv2.put("expire_flag", "0");
			db.update("im_file", cv2, "msg_id = ?", new String[] { msgId });
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links, so a stored name such as "../x" cannot
	 * point outside base.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			// The trailing separator keeps a sibling such as ".../img2" from passing as inside
			// ".../img".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Inserts a new im_chat row on every call without checking existChat. The chat ID is the
	 * source message ID as text, and the unread count starts at 1.
	 */
	public void saveBroadcast(ChatContentModel content){
		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");
		ContentValues cv = new ContentValues();
		String fromUserName =OrganizationDAO.getInstance().getEmployeeName(content.getUserid());
		cv.put("chatid", String.valueOf(content.getSrcMsgid()));
		cv.put("userid", content.getSelfid());
		cv.put("content", content.getContent());
		cv.put("contenttype", content.getContenttype());
		cv.put("subject", fromUserName);
		cv.put("newcount", 1);
		cv.put("chattype", 7);
		cv.put("creatorid", content.getUserid());
		cv.put("chattime", content.getChattime());
		cv.put("group_type", 3);
		cv.put("create_time",content.getChattime());
		// 新增会话信息
		db.insert("im_chat", null, cv);
		ContentValues cv1 = new ContentValues();
		cv1.put("msg_id", content.getMsgid());
		cv1.put("chatid",String.valueOf( content.getSrcMsgid()));
		cv1.put("userid", content.getUserid());
		cv1.put("content", content.getContent());
		cv1.put("contenttype", content.getContenttype());
		cv1.put("chattime", content.getChattime());
		cv1.put("readflag", content.getReadflag());
		cv1.put("sendflag", content.getSendflag());
		cv1.put("attachment", content.getAttachment());
		cv1.put("attachment_name", content.getAttachmentName());
		cv1.put("attachment_url", content.getAttachmentUrl());
		cv1.put("attachment_size", content.getAttachmentSize());
		cv1.put("receipt", content.getReceipt());
		cv1.put("ownerid", content.getSelfid());
		cv1.put("isthumbnail", content.getIsthumbnail());
		cv1.put("fromToFlag",content.getFromToFlag());
		cv1.put("msg_type",content.getMsgType());
		// 新增会话消息
		db.insert("im_chat_content", null, cv1);
		
	}
	
}
