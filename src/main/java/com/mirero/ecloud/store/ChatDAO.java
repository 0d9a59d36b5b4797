/*
 * Stores and reads the instant-messaging data behind chats: session summaries in im_chat, messages
 * in im_chat_content, favorites in im_chat_collection, chat members, broadcasts, file records,
 * voice transcripts and group timespans. Writers that store an incoming message first make sure an
 * im_chat row exists through existChat and createChat. They then insert the message rows and
 * update that chat's summary: unread newcount, create_time, preview text and chattime. The
 * app-wide ECloudApp chatMap keeps an older message from overwriting a newer preview. Two
 * in-memory caches are shared by every method of the singleton: the chats set of known chat ids
 * and the contacts map of usernames. Readers map cursor rows onto models, add the sender's name
 * and sex through OrganizationDAO, and set date labels only where consecutive messages are more
 * than 180 seconds apart.
 */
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
import android.net.Uri;
import android.os.Build;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.im.data.ChatContent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import com.mirero.ecloud.im.collection.LoadCollectionChatContent;
import android.database.DatabaseUtils;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.aidl.ChatSysModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.model.ChatMemberModel;
import java.util.Date;
import android.os.SystemClock;
import com.mirero.ecloud.model.ChatFileModel;

/**
 * A single shared instance, reached only through getInstance; every method opens its database
 * through the helper on each call and closes every cursor it opens before returning.
 */
public final class ChatDAO {

	/**
	 * Obtained once in the constructor; each method asks it for a readable or writable database
	 * per call instead of holding one open.
	 */
	private DatabaseHelper helper;

	/**
	 * Projection used by loadChatMemberId when reading im_chat_member.
	 */
	private String[] ChatMembercolumns = { "_id", "chatid", "userid", "username" };

	/**
	 * Holder idiom: the JVM initialises ChatDAOHolder, and so builds INSTANCE, on the first
	 * getInstance call; class initialisation is thread-safe, so no locking is needed here.
	 */
	private static class ChatDAOHolder{
		private static final ChatDAO INSTANCE = new ChatDAO();
	}
	/**
	 * The constructor reads ECloudApp.i(), so the application object must be set up before the
	 * first call.
	 */
	public static ChatDAO getInstance() {
		return ChatDAOHolder.INSTANCE;
	}

	/**
	 * The application object, used for string resources and for ContentResolver change
	 * notifications after writes.
	 */
	private Context context;
	// 定义时间差180秒
	private static final int INTERVAL = 3 * 60;

	/**
	 * Shared by getFristDate, getLastDate and getHistoryLastDate; setDateFormat swaps it for
	 * another pattern, which changes every label produced afterwards.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("M月d日  HH:mm");

	/**
	 * Chat id to hide status, taken from the application when the singleton is built; the unread
	 * counters treat a non-zero status as hidden and skip that chat.
	 */
	private HashMap<String, Integer> hideStatus;
	/**
	 * Cache of chat ids already known to exist in im_chat. It is filled by existChat, saveChat,
	 * createChat and updateWXChat, and emptied by deleteChat, deleteAllChat and cleanChats. It is
	 * keyed by chat id alone, not by owner, so an id present here makes existChat return true for
	 * any userid.
	 */
	private HashSet<String> chats;
	/**
	 * User id to username cache, filled only by getUsername; nothing in this class removes
	 * entries, so a renamed user keeps the cached name until the process restarts.
	 */
	private HashMap<Integer, String> contacts;
	private ChatDAO() {
		context = ECloudApp.i();
		hideStatus = ECloudApp.i().getHideStatus();
		helper = DatabaseHelper.getInstance(context);
		chats = new HashSet<String>();
		contacts = new HashMap<Integer, String>();
	}

	/**
	 * Returns the cached name when present; otherwise reads im_user and caches the result. A
	 * missing user returns "" and is not cached, so the next call queries the database again.
	 */
	public String getUsername(int userId) {
		String username = "";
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
	 * Looks up user_id by exact username and returns it as text, or "" when no row matches; a null
	 * username becomes the literal string "null" through String.valueOf.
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


	/**
	 * Same lookup as getUserId but keyed on usercode; returns "" when no user has that code.
	 */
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
	 * Duplicate check before storing a message: true when any im_chat_content row has this msg_id
	 * for this owner, counted through getCount without moving the cursor.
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

	/**
	 * Stores one received or sent message. It ensures the chat row exists, inserts one row per
	 * attached image, inserts the message row, then updates the chat summary. Returns the row ids
	 * of the image rows, or null when the message has no images. content.getContent() must be
	 * non-null, because the @-mention check calls contains on it.
	 */
	public int[] saveChatContent(int chatType, ChatContentModel content, boolean updateCount) {
		String chatId = content.getChatid();
		if (!existChat(chatId, content.getSelfid())) {
			createChat(chatType, content);
		}

		// Stays null unless images are present; callers use the returned ids to request the image
		// data for each stored thumbnail row.
		int[]requestImageIds=null;
		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");
		//保存图片信息
		HashMap<String, String> images = content.getImages();
		if (images != null && images.size() > 0) {
			// One slot per image. A failed insert does not advance index, so the unused slots stay
			// 0 at the end: with three images and the second failing, the array is [id1, id3, 0].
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
				// Strips the last extension, so "abc.jpg" gives "abc". The image name must contain
				// a '.'; otherwise lastIndexOf returns -1 and substring throws
				// StringIndexOutOfBoundsException.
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
		// The mention check uses the logged-in user from ECloudApp, not content.getSelfid(). When
		// OrganizationDAO has no entry for that user, selfName is "" and any '@' in the text sets
		// isaite.
		UserShortInfo userShortInfo=OrganizationDAO.getInstance().getUserShortInfo(selfid);
		String selfName=userShortInfo==null?"":userShortInfo.getUsername().trim();
		// isaite=1 is what loadLastToOtherChatContent later searches for, together with readflag
		// 0.
		if(chatContent.contains("@"+selfName)||chatContent.contains(ECloudApp.i().getResources().getString(R.string.to_other_all))){
			cv.put("isaite",1);
		}

		// Only the main message row is checked for success; on failure the chat summary is left
		// untouched and the failure is written to DBLog below.
		long id = db.insert("im_chat_content", null, cv);
		if (id > 0) {
			content.setId((int) id);
			cv.clear();
			// The preview keeps the first 20 characters: a 25-character message is cut to
			// characters 0 through 19, while 20 characters or fewer are kept as they are.
			String chatContent1 = content.getContent();
			if (!TextUtils.isEmpty(chatContent1) && chatContent1.length() > 20) {
				chatContent1 = chatContent1.substring(0, 20);
			}
			// For chat types 1, 2 and 4 the preview is prefixed with the sender's name through the
			// getUsername cache: sender "u1" and text "hello" give "u1:hello". An unknown sender
			// leaves the text without a prefix.
			if (chatType == 1 || chatType == 2 || chatType == 4) {
				int userid = content.getUserid();
				String username = getUsername(userid);
				if (!TextUtils.isEmpty(username)) {
					chatContent1 = username + ":" + chatContent1;
				}
			}

			// When updateCount is true, newcount grows only for unread messages (readflag 0),
			// starting from the stored value clamped at 0: a stored 4 becomes 5. create_time is
			// set to the group time whether or not the message was read.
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
			// isshow=1 together with deleted=0 brings the chat back into loadRecentChat's
			// unfiltered list, which selects only deleted=0 and isshow=1.
			cv.put("isshow", 1);
			// This first update is keyed only on chat and owner, so the counters and visibility
			// change even when the message is older than the current preview.
			db.update("im_chat", cv, "chatid=? and userid=?", new String[] { chatId,
					String.valueOf(content.getSelfid()) });
			cv.clear();
			cv.put("contenttype", content.getContenttype());
			cv.put("content", chatContent1);
			cv.put("chattime", content.getChattime());
			// The preview changes only when chatMap has no time for this chat or holds a time no
			// later than this message, and the SQL also requires the stored chattime to be no
			// later. Example: map holds 500, message at 400, so nothing changes. The map is set to
			// this message's time even when the SQL matches no row.
			if ( !ECloudApp.i().chatMap.containsKey(chatId) || ECloudApp.i().chatMap.get(chatId).intValue()<= content.getChattime()) {
				// 仅当消息时间不早于已记录的时间时更新会话摘要
				db.update("im_chat", cv, "chatid=? and userid=? and chattime<=?", new String[] { chatId, String.valueOf(content.getSelfid()),
						String.valueOf(content.getChattime()) });
				// 修改Map信息。
				ECloudApp.i().chatMap.remove(chatId);
				ECloudApp.i().chatMap.put(chatId, content.getChattime());
			}
			// Hands the truncated, name-prefixed preview back to the caller on the same model that
			// was passed in.
			content.setChatContent(chatContent1);
		} else {
			// The returned array may still hold the ids of image rows inserted before this
			// failure.
			DBLog.writeLoseMesage("消息入库失败 ,msgid=" + content.getMsgid() + ",内容 ：" + content.getContent());
		}
		return requestImageIds;
	}

	/**
	 * Inserts one favorite from server sync with updatetype 1 and isthumbnail 1, storing
	 * updatetime as text. A null message is replaced by "" on the passed model itself before the
	 * insert. No duplicate check happens here; isExistCollectMsgId is available for that.
	 */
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
	 * Reads the updatetime of the first row in descending updatetime order for this user, to serve
	 * as a sync watermark. Returns 0 when the user has no favorites.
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

	/**
	 * True when this user already has a favorite row with this msg_id, found through getCount.
	 */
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

	/**
	 * Saves a message as a favorite, also creating the chat if it is missing. Image rows keep the
	 * original msg_id, so they share it with the main row, and updateFilePath and
	 * deleteCollectionContent(long) act on all of them together. Returns the image row ids as
	 * saveChatContent does, with 0 in the slots of failed inserts.
	 */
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
				// Update time is the current epoch second stored as text, e.g. 1700000000000 ms
				// gives "1700000000".
				cv.put("updatetime", (int) (System.currentTimeMillis() / 1000) + "");
				cv.put("updatetype", 1);
				cv.put("serder", content.getUserid());
				// A non-zero group time is the only signal used to mark the favorite as coming
				// from a group chat.
				if (content.getGrouptime() != 0) {
					cv.put("isgroup", 1);
				} else {
					cv.put("isgroup", 0);
				}

				cv.put("content", content.getMessage());
				cv.put("groupid", content.getChatid());
				cv.put("msg_id", content.getMsgid());
				cv.put("sendtime", content.getChattime());
				cv.put("sendtime", content.getChattime());

				cv.put("fileName", content.getAttachmentName());
				cv.put("filelen", content.getAttachmentSize());
				cv.put("filepath", content.getAttachment());
				// Same extension stripping as in saveChatContent; a URL without a '.' throws here.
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
		// The model's content goes into the message column and its message into the content
		// column; loadCollectionChatContent searches the message column, so a search matches the
		// model's content text.
		cv.put("message", content.getContent());
		cv.put("content", content.getMessage());
		cv.put("msgsize", 0);
		cv.put("msgtype", content.getContenttype());
		cv.put("isthumbnail", content.getIsthumbnail());

		// The id is copied onto the model only when the insert succeeds; unlike saveChatContent, a
		// failure here is not logged.
		long id = db.insert("im_chat_collection", null, cv);
		if (id > 0) {
			content.setId((int) id);
		}
		
		return requestImageIds;
	}

	//保存撤回消息
	public int[] saveRevokeContent(int chatType, ChatContentModel content, boolean updateCount) {
		// Stores a revoked-message record. It follows saveChatContent's summary logic, but it has
		// no image rows and no mention flag, it records the source message in yhwy_src_msg_id, and
		// it leaves isshow as it is. It always returns null.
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
			// Same 20-character cut as saveChatContent, e.g. 30 characters become 20 before any
			// name prefix is added.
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

			// The unread counter rises only for unread records; a stored count of 0 becomes 1.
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
			db.update("im_chat", cv, "chatid=? and userid=?", new String[] { chatId,
					String.valueOf(content.getSelfid()) });
			cv.clear();
			cv.put("contenttype", content.getContenttype());
			cv.put("content", chatContent1);
			cv.put("chattime", content.getChattime());
			// Same chatMap guard as in saveChatContent: an earlier record never replaces a later
			// preview, and the map advances only inside this branch.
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
		return null;
	}
	
	/*
	 * 撤回消息时更新消息内容和类型，并删除本地的图片和文件
	 */
	public void updateContenttype(String msgId, int contentType, String msg,
			String fromUserCode, int isThumbnail) {
		// Turns a revoked message into text: writes the new content and msg_type into the message
		// row and into its derived image rows. It notifies album observers and, for thumbnails,
		// deletes the local image and file copies and clears the im_file record.
		SQLiteDatabase db = helper.getWritableDatabase("<db-password>");
		ContentValues cv = new ContentValues();
		//更新消息的内容
		cv.put("content", msg);
		//图片和文件撤回更新成文本消息
		cv.put("msg_type", contentType);
		
		long mid=0;
		// A msgId that does not parse leaves mid at 0, so every update in the loop then targets
		// msg_id 0.
		try {
			mid = Long.valueOf(msgId);
		} catch (Exception e) {
		}
		// 同时更新原消息及由其派生的图片消息ID
		long srcMid = mid;
		// Trace for msgId 1000: pass 0 updates 1000 and then computes 100, pass 1 updates 100 and
		// computes 90, pass 2 updates 90. The rows covered are the original and the image ids made
		// with divisors 10 and 11 in saveChatContent.
		for (int i = 0; i < 3; i++) {
			db.update("im_chat_content", cv, "msg_id = ?",
					new String[]{ "" + mid });
			 mid=srcMid /(i+10);
			 System.out.println(mid);
		}

		// Any exception from the notification is printed and ignored, so the database updates
		// above still stand.
		try {
			//修改相册数据
			context.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// All local deletion and the im_file reset below run only when the caller reports a
		// thumbnail (isThumbnail 1); otherwise only the text and type change.
		if (isThumbnail == 1) {
			// The lookup uses the original msgId string. When no row matches, attachmentUrl stays
			// null and startsWith(null) throws inside the try, so both image deletions are
			// skipped.
			Cursor cursor = helper.getReadableDatabase("<db-password>").rawQuery(
					"select attachment_url from im_chat_content where msg_id=?", new String[] { msgId });
			String attachmentUrl = null;

			if (cursor.moveToNext()) {
				attachmentUrl = cursor.getString(0);
			}
			cursor.close();
			String filePath = String.format(FileHelper.ECLOUD_IMAGE, ECloudApp.i().getLoginInfo().getUsercode(), fromUserCode);
			//删除本地的图片
			File pngFile = new File(filePath + attachmentUrl + ".png");
			try {
				// A file is deleted only when its name starts with the stored URL and its
				// canonical path lies inside the image folder, so a URL containing ".." segments
				// cannot reach files elsewhere.
				if (pngFile.getName() != null && pngFile.getName().startsWith(attachmentUrl)
						&& isInsideFolder(new File(filePath), pngFile)) {
					pngFile.delete();
				}
				File jpgFile = new File(filePath + attachmentUrl + ".jpg");
				if (jpgFile.getName() != null && jpgFile.getName().startsWith(attachmentUrl)
						&& isInsideFolder(new File(filePath), jpgFile)) {
					jpgFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//查询文件名
			Cursor fileCursor = helper.getReadableDatabase("<db-password>").rawQuery(
					"select file_name from im_file where msg_id=?", new String[] { msgId });
			String fileName = null;

			if (fileCursor.moveToNext()) {
				fileName = fileCursor.getString(0);
			}
			fileCursor.close();
			String fileFolderPath = String.format(FileHelper.ECLOUD_FILE, ECloudApp.i().getLoginInfo().getUsercode());
			//删除本地的文件
			File localFile = new File(fileFolderPath + fileName);
			// The file must exist and resolve inside the user's file folder before it is deleted.
			if (localFile.exists() && isInsideFolder(new File(fileFolderPath), localFile)) {
				localFile.delete();
			}
			
			//更新数据库中的本地文件地址等信息
			ContentValues fileValues = new ContentValues();
			fileValues.put("file_name", "");
			fileValues.put("file_url", "");
			fileValues.put("expire_flag", "0");
			db.update("im_file", fileValues, "msg_id = ?", new String[] { msgId });
		}
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator to
	 * the base, so "/a/img2/x" is not taken as lying inside "/a/img". An IOException while
	 * resolving returns false, so nothing is deleted.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Stores a broadcast as its own chat: an im_chat row whose chatid is the source message id,
	 * with chattype 7, group_type 3, newcount 1 and the sender's name as subject, plus one message
	 * row in that chat. It neither checks existChat nor adds the id to the chats cache.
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
		ContentValues messageValues = new ContentValues();
		messageValues.put("msg_id", content.getMsgid());
		messageValues.put("chatid",String.valueOf( content.getSrcMsgid()));
		messageValues.put("userid", content.getUserid());
		messageValues.put("content", content.getContent());
		messageValues.put("contenttype", content.getContenttype());
		messageValues.put("chattime", content.getChattime());
		messageValues.put("readflag", content.getReadflag());
		messageValues.put("sendflag", content.getSendflag());
		messageValues.put("attachment", content.getAttachment());
		messageValues.put("attachment_name", content.getAttachmentName());
		messageValues.put("attachment_url", content.getAttachmentUrl());
		messageValues.put("attachment_size", content.getAttachmentSize());
		messageValues.put("receipt", content.getReceipt());
		messageValues.put("ownerid", content.getSelfid());
		messageValues.put("isthumbnail", content.getIsthumbnail());
		messageValues.put("fromToFlag",content.getFromToFlag());
		messageValues.put("msg_type",content.getMsgType());
		// 新增会话消息
		db.insert("im_chat_content", null, messageValues);
		
	}

	/**
	 * 保存广播回复消息及其附加图片
	 * 
	 * @param chatContent
	 */

	public void saveBroadcastReply(ChatContentModel chatContent) {
		// Stores a broadcast reply and its images directly in im_chat_content, without creating or
		// updating any im_chat row. Each image row gets msg_id msgid/10 (1000 gives 100) and the
		// reply's source id in yhwy_src_msg_id.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		HashMap<String, String> images = chatContent.getImages();
		if (images != null && images.size() > 0) {// 保存附加图片
			Set<String> keys = images.keySet();

			for (String key : keys) {
				String value = images.get(key);
				ContentValues values = new ContentValues();
				values.put("chatid", chatContent.getChatid());
				values.put("msg_id",
						chatContent.getMsgid() / 10);// msgid
				values.put("userid", chatContent.getUserid());
				values.put("content", "");
				values.put("contenttype", 1);
				values.put("attachment",
						chatContent.getAttachment());
				values.put("attachment_name", value);
				values.put("attachment_url",
						value.substring(0, 6));
				values.put("attachment_size", 0);
				values.put("chattime",
						chatContent.getChattime());
				values.put("readflag", chatContent.getReadflag());
				values.put("sendflag", chatContent.getSendflag());
				values.put("ownerid", chatContent.getSelfid());

				values.put("isthumbnail",
						chatContent.getIsthumbnail());
				values.put("fromToFlag",
						chatContent.getFromToFlag());
				values.put("msg_type",
						chatContent.getMsgType());
				values.put("yhwy_src_msg_id",chatContent.getSrcMsgid());
				db.insert("im_chat_content", null, values);
			}
		}
		ContentValues values = new ContentValues();
		values.put("msg_id", chatContent.getMsgid());// msgid
		values.put("chatid", chatContent.getChatid());
		values.put("userid", chatContent.getUserid());
		values.put("content", chatContent.getContent());
		values.put("contenttype", chatContent.getContenttype());
		values.put("chattime", chatContent.getChattime());
		values.put("readflag", chatContent.getReadflag());
		values.put("sendflag", chatContent.getSendflag());
		values.put("attachment", chatContent.getAttachment());
		values.put("attachment_name",
				chatContent.getAttachmentName());
		values.put("attachment_url", chatContent.getAttachmentUrl());
		values.put("attachment_size",
				chatContent.getAttachmentSize());
		values.put("receipt", chatContent.getReceipt());
		values.put("ownerid", chatContent.getSelfid());
		values.put("isthumbnail", chatContent.getIsthumbnail());
		values.put("fromToFlag", chatContent.getFromToFlag());
		values.put("msg_type", chatContent.getMsgType());
		values.put("yhwy_src_msg_id", chatContent.getSrcMsgid());
		db.insert("im_chat_content", null, values);

	}
	
	/**
	 * 广播消息转发生成单聊
	 * 
	 * @param broadcastid
	 * @param chatid
	 * @param selfid
	 */
	public void saveBroadcast2Chat(long broadcastid, int chatid, int selfid) {
		
		// Copies one broadcast into a chat as a read message, at most once per chat. It reads the
		// broadcast from im_broadcast_content and inserts a row with yhwy_src_msg_id set to the
		// broadcast id. It does not touch the chat's im_chat summary.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		
		// 如果已经存在这条转发则不再转发(msg_type为2的记录不计)
		String sql = "select * from im_chat_content where chatid=? "
				+ "and yhwy_src_msg_id=? and msg_type !=2";
		String[] selectionArgs = new String[] { String.valueOf(chatid),
				String.valueOf(broadcastid) };
		Cursor cursor = db.rawQuery(sql, selectionArgs);		
		int count = cursor.getCount();
		cursor.close();		
		// A copy already present stops the method here. The row inserted below has msg_type 0, so
		// this same query finds it on the next call.
		if (count > 0) {
			return;
		}
		
		long broadcastKeyid = broadcastid;
		
		SQLiteDatabase readDb = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");
		sql = "select * from im_broadcast_content" + " where broadcast_id = ? ";

		selectionArgs = new String[] { String.valueOf(broadcastid) };

		cursor = readDb.rawQuery(sql, selectionArgs);

		if (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("chatid", chatid);
			// The new msg_id is the current millisecond time plus the broadcast id, e.g. time T
			// and broadcast 42 give T+42.
			values.put("msg_id", System.currentTimeMillis()
					+ broadcastid);// msgid
			values.put("userid", selfid);
			values.put("content",
					getString(cursor, "content"));
			values.put("contenttype",
					getInt(cursor, "contenttype"));
			// The copy keeps the broadcast's send time as its chattime, so it sorts by when the
			// broadcast was sent, not by when it was copied.
			values.put("chattime",
					getInt(cursor, "sendtime"));
			values.put("readflag", 1);
			values.put("sendflag", 0);
			values.put("attachment",
					getString(cursor, "attachment"));
			values.put("attachment_name",
					getString(cursor, "attachment_name"));
			values.put("attachment_url",
					getString(cursor, "attachment_url"));
			values.put("attachment_size",
					getInt(cursor, "attachment_size"));
			values.put("receipt", 0);
			values.put("ownerid", selfid);
			values.put("isthumbnail", 0);
			values.put("fromToFlag", 2);// 广播回复消息
			
			
			values.put("msg_type", 0);
			values.put("yhwy_src_msg_id", broadcastKeyid);// 原始广播id
			db.insert("im_chat_content", null, values);
		}
		cursor.close();
	}

	// 保存通知消息
	public int saveChatNotice(String chatid, String contentStr, int selfid,
			int chattime) {
		// Inserts a local notice (contenttype 100, already read) from the current user and sets it
		// as the chat's preview. The preview update skips the chatMap time guard, so it overwrites
		// the preview whatever its time. Returns the row id, or -1 when the insert fails.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		int rowId = 0;

		ContentValues values = new ContentValues();
		// msg_id is the current millisecond time, so two notices stored in the same millisecond
		// share a msg_id.
		values.put("msg_id", System.currentTimeMillis());// msgid
		values.put("chatid", chatid);
		values.put("userid", selfid);
		values.put("content", contentStr);
		values.put("contenttype", 100);
		values.put("chattime", chattime);
		values.put("readflag", 1);
		values.put("sendflag", 0);
		values.put("attachment", "");
		values.put("attachment_name", "");
		values.put("attachment_url", "");
		values.put("attachment_size", 0);
		values.put("ownerid", selfid);
		values.put("fromToFlag", 1);
		rowId = (int) db.insert("im_chat_content", null, values);

		values = new ContentValues();
		values.put("contenttype", 0);
		values.put("content", contentStr);
		values.put("chattime", chattime);
		values.put("deleted", 0);

		// The summary is set to contenttype 0 with the notice text and time, and the chat is
		// un-deleted; newcount is left unchanged.
		db.update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(selfid) });

		return rowId;
	}

	/**
	 * 保存撤回通知消息
	 */

	public int saveRevokeNotice(String chatid, String contentStr, int selfid,
			int chattime, long revokeid) {
		// Same as saveChatNotice, except that the chat preview gets contenttype 50 and records the
		// revoked message id in im_chat's yhwy_src_msg_id.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		int rowId = 0;

		ContentValues values = new ContentValues();
		values.put("msg_id", System.currentTimeMillis());// msgid
		values.put("chatid", chatid);
		values.put("userid", selfid);
		values.put("content", contentStr);
		values.put("contenttype", 100);
		values.put("chattime", chattime);
		values.put("readflag", 1);
		values.put("sendflag", 0);
		values.put("ownerid", selfid);
		values.put("fromToFlag", 1);
		rowId = (int) db.insert("im_chat_content", null, values);
		values = new ContentValues();
		values.put("contenttype", 50);
		values.put("content", contentStr);
		values.put("chattime", chattime);
		values.put("yhwy_src_msg_id", revokeid);
		values.put("deleted", 0);
		db.update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(selfid) });

		return rowId;
	}

	/**
	 * Sets the send state of one row by its _id, then notifies observers of the message content
	 * URI; a failing notification is printed and ignored.
	 */
	public void updateSendStatus(String chatContentId, int sendflag) {
		System.out.println("发送状态:"+sendflag);
		ContentValues values = new ContentValues();
		values.put("sendflag", sendflag);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { chatContentId });
		try {
			context.getContentResolver().notifyChange(
					ChatContent.ChatContents.CONTENT_URI, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the chattime of one row by _id, for example after the server assigns the real send
	 * time; nothing is notified.
	 */
	public void updateSendTime(int chatContentId, int chattime) {
		ContentValues values = new ContentValues();
		values.put("chattime", chattime);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		db.update("im_chat_content", values, "_id = ?",
				new String[] { String.valueOf(chatContentId) });
	}

	/**
	 * Changes msg_type of one row matched by _id.
	 */
	public void updateMsgType(int chatContentId, int msgtype) {
		ContentValues values = new ContentValues();
		values.put("msg_type", msgtype);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		db.update("im_chat_content", values, "_id = ?",
				new String[] { String.valueOf(chatContentId) });
	}

	/**
	 * The id argument is matched against msg_id, so every row with that msg_id gets the new
	 * content.
	 */
	public void updateContent(String chatContentId, String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "msg_id = ?",
				new String[] { chatContentId });

	}

	/**
	 * Only notifies album observers of the revoke URI; it writes nothing.
	 */
	public void refresh() {
		try {
			context.getContentResolver().notifyChange(
					Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renames the chat for every owner, since the filter is on chatid alone.
	 */
	public void updateGroupName(String chatId, String subject) {

		ContentValues values = new ContentValues();

		values.put("subject", subject);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat", values, "chatid = ?",
				new String[] { chatId });
	}

	/**
	 * Sets the receipt flag of one row matched by _id.
	 */
	public void updateReceiptFlag(String id, int receiptFlag) {
		ContentValues values = new ContentValues();
		values.put("receipt", receiptFlag);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { id });
	}

	/**
	 * Sets yhby_read_tag on every row with this msg_id.
	 */
	public void updateYhbyReadTag(String msg_id, int tag) {
		ContentValues values = new ContentValues();
		values.put("yhby_read_tag", tag);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		db.update("im_chat_content", values, "msg_id = ?",
				new String[] { msg_id });
	}

	/**
	 * 变更为已读聊天
	 * 
	 * @param chatid
	 */
	public void updateMessageRead(String chatid, int selfid) {
		// Marks every unread message of the chat read for this owner, sets its newcount to 0 and
		// notifies the "read/<chatid>" URI. Below API 16 (JELLY_BEAN) it also notifies through the
		// application's message content resolver.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		ContentValues values = new ContentValues();
		values.put("readflag", 1);

		db.update("im_chat_content", values,
				"chatid = ?  and ownerid=? and readflag=0", new String[] { chatid,
						String.valueOf(selfid) });

		values.clear();
		values.put("newcount", 0);
		db.update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(selfid) });

		context.getContentResolver().notifyChange(
				Uri.withAppendedPath(Chat.CONTENT_URI, "read/" + chatid), null);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			ECloudApp
					.i()
					.getMessageContentResolver()
					.notifyMessageChange(
							Uri.withAppendedPath(Chat.CONTENT_URI, "read/"
									+ chatid));
		}
	}

	public String getUnreadChatId(int selfid) {
		List<String> chatids = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");
		String sql = "select * from im_chat_content"
				+ " where readflag = ?  and userid=? ";
		String[] selectionArgs = new String[] {
				"0", String.valueOf(selfid) };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			chatids.add(getString(cursor, "chatid"));
		}
		cursor.close();
		return "";
	}

	/**
	 * Marks as read only the unread messages at or before chattime and lowers newcount by the
	 * number of rows changed, never below 0. Example: newcount 5 with 3 rows changed gives 2;
	 * newcount 2 with 3 changed gives 0. When no row changes, nothing is written or notified.
	 */
	public void updateMessageRead(String chatid, int selfid, int chattime) {
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		ContentValues values = new ContentValues();
		values.put("readflag", 1);

		int count = db.update("im_chat_content", values,
				"chatid = ?  and ownerid=? and readflag=0 and chattime<=?",
				new String[] { chatid, String.valueOf(selfid),
						String.valueOf(chattime) });

		if (count > 0) {
			int cnt = getNewMessageCount(chatid, selfid);

			if (cnt > count) {
				cnt = cnt - count;
			} else {
				cnt = 0;
			}

			values.clear();
			values.put("newcount", cnt);
			db.update("im_chat", values, "chatid=? and userid=?",
					new String[] { chatid, String.valueOf(selfid) });

			context.getContentResolver().notifyChange(
					Uri.withAppendedPath(Chat.CONTENT_URI, "read/" + chatid),
					null);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				ECloudApp
						.i()
						.getMessageContentResolver()
						.notifyMessageChange(
								Uri.withAppendedPath(Chat.CONTENT_URI, "read/"
										+ chatid));
			}
		}
	}

	// 标记所有新消息为已读
	public void updateAllMessageRead(int selfid) {
		// Marks everything read across all of the owner's chats, sets every newcount to 0 and
		// notifies only the base chat URI.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		ContentValues values = new ContentValues();
		values.put("readflag", 1);

		db.update("im_chat_content", values,
				"ownerid=? and readflag=0",
				new String[] { String.valueOf(selfid) });

		values.clear();
		values.put("newcount", 0);
		db.update("im_chat", values, "userid=?",
				new String[] { String.valueOf(selfid) });

		context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);

	}

	/**
	 * Records the local attachment path and thumbnail state for one row by _id.
	 */
	public void updateAttachment(String id, String attachment, int isthumbnail) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("isthumbnail", isthumbnail);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { id });
	}

	/**
	 * Updates every message row that shares this attachment URL.
	 */
	public void updateAttachmentByUrl(String attachmentUrl, String attachment,
			int isthumbnail) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("isthumbnail", isthumbnail);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values,
				"attachment_url = ?",
				new String[] { attachmentUrl });
	}
	
	/**
	 * Updates favorites by msg_id; because image favorites share the main row's msg_id, all of
	 * them receive the same path.
	 */
	public void updateFilePath(String msgid, String filePath, int isthumbnail) {
		ContentValues values = new ContentValues();
		values.put("filepath", filePath);
		values.put("isthumbnail", isthumbnail);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_collection", values, "msg_id = ?",
				new String[] { msgid });
	}

	/**
	 * Stores the local path and full text of a long message for one row by _id.
	 */
	public void updateLongContentAttachment(String id, String attachment,
			String content) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("content", content);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { id });
	}
	
	/**
	 * Favorite counterpart of updateLongContentAttachment, keyed by msg_id and writing the text
	 * into the message column.
	 */
	public void updateLongContentFilePath(String id, String filePath,
			String content) {
		ContentValues values = new ContentValues();
		values.put("filepath", filePath);
		values.put("message", content);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_collection", values, "msg_id = ?",
				new String[] { id });
	}

	/**
	 * Stores the download URL of a long message for one row by _id.
	 */
	public void updateAttachmentUrl(int id, String longcontent_url) {
		ContentValues values = new ContentValues();
		values.put("attachment_url", longcontent_url);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Marks one voice message as played by _id.
	 */
	public void updateListenFlag(int chatContentId) {
		ContentValues values = new ContentValues();
		values.put("listenflag", 1);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { String.valueOf(chatContentId) });
	}

	/**
	 * Returns the stored attachment path with one fixed directory segment replaced by "/CTX/", or
	 * null when the row or the column is missing.
	 */
	public String getAttachment(String id) {
		String attachment = null;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");
		String[] columns = new String[] { "attachment" };

		String selection = "_id=?";
		String[] selectionArgs = new String[] { id };
		Cursor cursor = db.query("im_chat_content", columns, selection,
				selectionArgs, null, null, null);

		if (cursor.moveToFirst()) {
			attachment = getString(cursor, "attachment");
		}
		cursor.close();
		return attachment != null ? attachment.replace("/csair_ecloud/",
				"/CTX/") : attachment;
	}

	/**
	 * Loads one page of a chat, newest first, for example page_size 20 and page 1 read rows 21 to
	 * 40 counting back from the newest. Each row is inserted at index 0, so the page ends up
	 * oldest-to-newest and each later page is put in front of the earlier ones.
	 */
	public void loadChatContent(int page_size, int page, String chatid,
			List<ChatContentModel> chatcontents, int selfid) {
		int offset;
		offset = page * page_size;

		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");
		// page_size and offset are ints joined into the SQL, and the values supplied by the caller
		// are bound as arguments.
		String sql = "select * from im_chat_content"
				+ " where chatid = ?  and ownerid=? "
				+ " order by chattime desc,_id desc limit " + page_size
				+ " offset " + offset;
		String[] selectionArgs = new String[] { chatid, String.valueOf(selfid) };
		Cursor cursor = db.rawQuery(sql, selectionArgs);

		OrganizationDAO dao = OrganizationDAO.getInstance();

		while (cursor.moveToNext()) {
			ChatContentModel chatContent = new ChatContentModel();

			chatContent.setId(getInt(cursor, "_id"));
			chatContent.setChatid(getString(cursor, "chatid"));
			chatContent.setUserid(getInt(cursor, "userid"));
			chatContent.setContent(getString(cursor, "content"));
			chatContent
					.setContenttype(getInt(cursor, "contenttype"));
			chatContent.setChattime(getInt(cursor, "chattime"));
			chatContent.setReadflag(getInt(cursor, "readflag"));

			// 仍处于发送中(1)的消息按发送状态2展示
			if (getInt(cursor, "sendflag") == 1) {
				chatContent.setSendflag(2);
			} else {
				chatContent.setSendflag(getInt(cursor, "sendflag"));
			}
			chatContent.setReceipt(getInt(cursor, "receipt"));

			chatContent.setMsgid(getLong(cursor, "msg_id"));

			chatContent.setAttachment(getString(cursor,
					"attachment"));
			chatContent.setAttachmentName(getString(cursor,
					"attachment_name"));
			chatContent.setAttachmentUrl(getString(cursor,
					"attachment_url"));
			chatContent.setAttachmentSize(getInt(cursor,
					"attachment_size"));
			chatContent.setListenflag(getInt(cursor, "listenflag"));

			chatContent
					.setIsthumbnail(getInt(cursor, "isthumbnail"));
			if (chatContent.getAttachment() != null) {
				chatContent.setAttachment(chatContent.getAttachment().replace(
						"/csair_ecloud/", "/CTX/"));
			}

			// Senders missing from OrganizationDAO are shown with the unknown-name string and sex
			// 1.
			UserShortInfo user = dao.getUserShortInfo(chatContent.getUserid());

			if (user == null) {
				chatContent.setUsername(context.getResources().getString(
						R.string.unkown));
				chatContent.setUserSex(1);
			} else {
				chatContent.setUsername(user.getUsername());
				chatContent.setUserSex(user.getSex());
			}
			// 消息顺序颠倒
			chatcontents.add(0, chatContent);
		}

		cursor.close();
	}

	/**
	 * Reads one message by _id, or returns null when it is missing. Unlike the list loaders,
	 * sendflag is returned as stored, without turning 1 into 2.
	 */
	public ChatContentModel getChatContentModel(int chatcontentid) {
		ChatContentModel chatContent = null;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");

		String selection = "_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(chatcontentid) };
		Cursor cursor = db.query("im_chat_content", null, selection,
				selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			chatContent = new ChatContentModel();

			chatContent.setId(getInt(cursor, "_id"));
			chatContent.setChatid(getString(cursor, "chatid"));
			chatContent.setUserid(getInt(cursor, "userid"));
			chatContent.setContent(getString(cursor, "content"));
			chatContent
					.setContenttype(getInt(cursor, "contenttype"));
			chatContent.setChattime(getInt(cursor, "chattime"));
			chatContent.setReadflag(getInt(cursor, "readflag"));
			chatContent.setSendflag(getInt(cursor, "sendflag"));
			chatContent.setReceipt(getInt(cursor, "receipt"));

			chatContent.setMsgid(getLong(cursor, "msg_id"));

			chatContent.setAttachment(getString(cursor,
					"attachment"));
			chatContent.setAttachmentName(getString(cursor,
					"attachment_name"));
			chatContent.setAttachmentUrl(getString(cursor,
					"attachment_url"));
			chatContent.setAttachmentSize(getInt(cursor,
					"attachment_size"));
			chatContent.setListenflag(getInt(cursor, "listenflag"));
			chatContent
					.setIsthumbnail(getInt(cursor, "isthumbnail"));
			if (chatContent.getAttachment() != null) {
				chatContent.setAttachment(chatContent.getAttachment().replace(
						"/csair_ecloud/", "/CTX/"));
			}
		}
		cursor.close();

		return chatContent;
	}

	/**
	 * Finds the neighbouring image in the same chat: with isright, the smallest greater _id;
	 * otherwise the largest smaller one. When there is no neighbour, a model with only default
	 * field values is returned, not null.
	 */
	public ChatContentModel getChatContentModelNextImage(int chatcontentid,
			String chatId, int selfId, boolean isright) {
		String sql;

		if (isright) {
			sql = "select * from im_chat_content where _id > ? and chatid = ? and ownerid = ? and contenttype = 1 order by _id asc";
		} else {
			sql = "select * from im_chat_content where _id < ? and chatid = ? and ownerid = ? and contenttype = 1 order by _id desc";
		}
		String[] selectionArgs = new String[] { String.valueOf(chatcontentid),
				chatId, String.valueOf(selfId) };
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		ChatContentModel chatContent = new ChatContentModel();
		if (cursor.moveToFirst()) {

			chatContent.setId(getInt(cursor, "_id"));
			chatContent.setChatid(getString(cursor, "chatid"));
			chatContent.setUserid(getInt(cursor, "userid"));
			chatContent.setContent(getString(cursor, "content"));
			chatContent
					.setContenttype(getInt(cursor, "contenttype"));
			chatContent.setChattime(getInt(cursor, "chattime"));
			chatContent.setReadflag(getInt(cursor, "readflag"));
			chatContent.setSendflag(getInt(cursor, "sendflag"));
			chatContent.setReceipt(getInt(cursor, "receipt"));

			chatContent.setMsgid(getLong(cursor, "msg_id"));

			chatContent.setAttachment(getString(cursor,
					"attachment"));
			chatContent.setAttachmentName(getString(cursor,
					"attachment_name"));
			chatContent.setAttachmentUrl(getString(cursor,
					"attachment_url"));
			chatContent.setAttachmentSize(getInt(cursor,
					"attachment_size"));
			chatContent.setListenflag(getInt(cursor, "listenflag"));
			chatContent
					.setIsthumbnail(getInt(cursor, "isthumbnail"));
			if (chatContent.getAttachment() != null) {
				chatContent.setAttachment(chatContent.getAttachment().replace(
						"/csair_ecloud/", "/CTX/"));
			}
		}
		cursor.close();
		return chatContent;
	}

    /**
     * 获取指定会话的图片消息（contenttype = 1）一览
     */
    public ArrayList<ChatContentModel> getChatContentModelImage(String chatid, int ownerId) {
        // Lists every image message of the chat for one owner. There is no ORDER BY, so the rows
        // come in whatever order SQLite returns, and attachment paths are not rewritten here.
        ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");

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

    /**
     * Fills the caller's model from the row whose _id equals chatId; the int is joined directly
     * into the SQL. When no row matches, the model is left as it was passed in.
     */
    public void loadChatContent(int chatId, ChatContentModel model) {
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        String findByConditionSQL = "select * from im_chat_content where _id=" + chatId;
        Cursor cursor = db.rawQuery(findByConditionSQL, null);
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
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
            if (model.getAttachment() != null) {
                model.setAttachment(model.getAttachment().replace("/example_ecloud/", "/CTX/"));
            }
            // For messages with fromToFlag 2 the unread count is stored as text: 10 members with 4
            // read gives "6".
            if (model.getFromToFlag() == 2) {//星云，计算总数减去已读数量，剩下的就是未读数
                model.setYhbyCount(YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(model.getMsgid())) - YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(model.getMsgid()), 1) +"" );
            }

            UserShortInfo userShortInfo = organizationDAO.getUserShortInfo(model.getUserid());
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

    /**
     * Deletes one message and, when other messages remain, repoints the chat preview to the
     * message with the highest remaining _id in that chat, for any owner. The summary is updated
     * for every owner of the chatid. When the chat becomes empty, the preview is left as it was.
     */
    public void deleteChatContent(String chatid, int chatContentId) {
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        db.delete("im_chat_content", "_id = ?", new String[]{String.valueOf(chatContentId)});

        // The latest message is chosen by max(_id), not by chattime, so a row inserted late with
        // an earlier time still becomes the preview.
        String findMaxSQL = "select _id,content,contenttype," +
                "chattime from im_chat_content where _id=(select max(_id) from im_chat_content where chatid=?)";
        db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(findMaxSQL, new String[]{String.valueOf(chatid)});
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            int maxId = cursor.getInt(cursor.getColumnIndex("_id"));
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

    /**
     * Removes one favorite row by its _id.
     */
    public void deleteCollectionContent(int id){
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        db.delete("im_chat_collection", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every favorite with this msg_id, for all users, including image rows that share the
     * id.
     */
    public void deleteCollectionContent(long msg_id){
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        db.delete("im_chat_collection", "msg_id = ?", new String[]{String.valueOf(msg_id)});
    }

    /**
     * Reads one favorite by _id, or returns null when it is missing. The displayed name and sex
     * come from the original sender (serder), not from the saving user.
     */
    public ChatFavoriteModel getCollectionContentModel(int id) {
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

            if (mode.getFileattachment() != null) {
                mode.setFileattachment(mode.getFileattachment().replace("/example_ecloud/", "/CTX/"));
            }
        }
        cursor.close();
        return mode;
    }

    public void loadHistoryChatContent(String chatid, int pageSize, int queryIndex, String queryString, List<ChatContentModel> list, int ownerId, int lastDate) {
        // ownerId is an int joined into the SQL; chatid and the optional search pattern are bound
        // as arguments.
        String sql = "select * from im_chat_content where chatid=? and ownerid=" + ownerId;
        String[] params = new String[]{String.valueOf(chatid)};
        if (!TextUtils.isEmpty(queryString)) {
            params = new String[]{String.valueOf(chatid), "%" + queryString.trim() + "%"};
            sql += " and content like ?";
        }
        // Pages run oldest first by time, with ties on _id newest first; queryIndex 2 and pageSize
        // 20 skip 40 rows.
        sql += " order by chattime asc,_id desc " + " limit " + pageSize + " offset " + pageSize * queryIndex;

        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(sql, params);
        ChatContentModel model;
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        // The date anchor starts from the caller's lastDate so labels continue across pages. With
        // lastDate 0, the first row always gets a label and becomes the anchor.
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
            model.setChatdate(getLastDate(pretime, chattime));
            // Only a zero anchor is seeded here; with a non-zero anchor the check at the end of
            // the loop decides whether it moves.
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
            if (model.getFromToFlag() == 2) {//星云，计算总数减去已读数量，剩下的就是未读数
                int yhbyTotalCount = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(model.getMsgid()));
                int yhbyReadCount = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(model.getMsgid()), 1);
                model.setYhbyCount((yhbyTotalCount - yhbyReadCount) + "");
            }
            list.add(model);
            // The anchor moves only when this row's chattime is more than 180 past it. With
            // pretime 1000 and chattime 1300, the gap is 300 and the anchor becomes 1300.
            if((chattime - pretime) > 180) {
                pretime = chattime;
            }
        }
        cursor.close();
    }

    /**
     * 加载指定type的收藏列表
     */
    public void loadCollectionChatContent(int pageSize, int queryIndex, LoadCollectionChatContent.HistoryModel historyModel, List<ChatFavoriteModel> list,int Myid ,int lastDate) {
        // Type 10 lists all of the user's favorites, type 4 also includes msgtype 3, and any other
        // type matches msgtype exactly. The keyword is matched against the message column.
        int queryType = historyModel.type;
        String queryString = historyModel.queryParam;
        String sql;
        if (queryType == 10) {
            sql = "select * from im_chat_collection where userid=" + Myid;
        }else if (queryType == 4) {
            sql = "select * from im_chat_collection where (msgtype=" + queryType +" or msgtype=3) and userid="+Myid;
        }else{
            sql = "select * from im_chat_collection where msgtype=" + queryType+" and userid="+Myid;
        }

        String[] params = null;
        if (!TextUtils.isEmpty(queryString)) {
            params = new String[]{"%" + queryString.trim() + "%"};
            sql += " and message like ?";
        }
        // Newest updates first; pageSize 15 with queryIndex 1 skips 15 rows.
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
        // Takes the newest limitCount rows, then re-sorts them oldest first. Rows whose _id is
        // already in the caller's set are skipped, and new ids are added to it, so repeated calls
        // append only messages not yet shown.
        String sql = "select * from (select * from im_chat_content where chatid=? and ownerid=? order by chattime desc,_id desc " +
                " limit "+ limitCount + " offset 0)" + " " +
                "b order by chattime asc,_id asc";
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(sql, new String[]{chatId,String.valueOf(myId)});
        ChatContentModel model;
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        // Starts at 0, so the first row returned always carries a date label. Skipped rows do not
        // move the anchor.
        int dateAnchor = 0;
        while (cursor.moveToNext()) {
            model = new ChatContentModel();
            int _id = getInt(cursor, "_id");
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
            model.setChatdate(getFristDate(dateAnchor, chatTime));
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
            if (model.getFromToFlag() == 2) {
                int yhbyTotalCount = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(model.getMsgid()));
                int yhbyReadCount = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(model.getMsgid()), 1);
                model.setYhbyCount((yhbyTotalCount - yhbyReadCount) + "");
            }
            list.add(model);
            if((chatTime - dateAnchor) > 180) {
                dateAnchor = chatTime;
            }
        }
        cursor.close();
    }

    /**
     * Returns the message with the highest _id in this chat for this owner, or null when the chat
     * has none.
     */
    public ChatContentModel loadLastChatContent(String chatId, int myId) {
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        String sql = "chatid=? and ownerid=? order by _id desc limit 1 offset 0";
        Cursor cursor = db.query("im_chat_content", null, sql, new String[]{chatId,String.valueOf(myId)}, null, null, null);

        ChatContentModel model = null;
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
        // Finds the newest unread message that mentions the user (isaite 1, readflag 0). A found
        // row with null or empty content is reported as null, the same as no row. Exceptions are
        // printed and the cursor is still closed in finally.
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
        // A model whose content is null or "" is returned as null, the same as when no row was
        // found.
        return (model != null && (model.getContent() == null || model.getContent().equals(""))) ? null : model;

    }
    
    
    //------------------------------------------------上翻聊天记录------------------------------------------------------------------
    public void loadChatContents(String chatid , int userid , int chatTime , ArrayList<ChatContentModel>chatContents , HashSet<Integer>set){
        // With chatTime greater than 0, it loads the 20 messages strictly before that time;
        // otherwise the newest 20. The rows are returned oldest first, so scrolling up repeats the
        // call with the earliest time shown.
        String querySQL;
        if(chatTime>0){
            querySQL="select * from (select * from (select * from im_chat_content where chatid=? and ownerid=? "+" and chattime < " + chatTime + "  order by chattime desc,_id desc) a limit 20 offset 0)  b order by chattime asc, _id asc";
        }else {
            querySQL="select * from (select * from (select * from im_chat_content where chatid=? and ownerid=? " + "  order by chattime desc,_id desc) a limit 20 offset 0)  b order by chattime asc, _id asc";
        }
        
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery(querySQL, new String[] { chatid , String.valueOf(userid)});
        
        ChatContentModel content;
        // The anchor starts at 0 on every call, so the first new row in each batch always gets a
        // date label.
        int prevTime = 0;
        
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance() ;
        int value ;
        UserShortInfo userShortInfo ;
        
        while (cursor.moveToNext()) {
            content = new ChatContentModel();
            // The set of row ids shared with the caller keeps a row from being added twice when
            // time boundaries overlap.
            int len = getInt(cursor, "_id");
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
            if(content.getFromToFlag()==2){
                int total = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(content.getMsgid()));
                int sign = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(content.getMsgid()), 1);
                content.setYhbyCount((total-sign)+"");
            }
            chatContents.add(content);

            if (currentTime - prevTime > 180) {
                prevTime = currentTime ;
            }
        }
        cursor.close();
    }
    //上翻聊天图片
    public void loadChatImageContents(String chatid , int userid, int chatTime, ArrayList<ChatContentModel>chatContents , HashSet<Integer>set) {
        // Image-only version of loadChatContents, taking up to 100 images per call before chatTime
        // (exclusive), or the newest 100 when chatTime is 0 or less.
        String querySQL;
        if (chatTime > 0) {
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

            if (currentTime - prevTime > 180) {
                prevTime = currentTime ;
            }
        }
        cursor.close();
    }

    /**
     * chatid is quoted with DatabaseUtils.sqlEscapeString, which wraps it in single quotes and
     * doubles any embedded quote; userid is an int. The keyword pattern is bound.
     */
    public int getChatContentTotalCount(String chatid, int userid, String keyword) {
        int count = 0;
        String sql = "select count(*) from im_chat_content where chatid=" + DatabaseUtils.sqlEscapeString(String.valueOf(chatid)) + "  and ownerid=" + userid;
        String[] vals = null;
        if (!TextUtils.isEmpty(keyword)) {
            sql += " and content like ?";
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

    /**
     * Uses the same type rules as loadCollectionChatContent: 10 counts all, 4 adds msgtype 3, and
     * any other type matches exactly. The keyword filter is added only for type 10.
     */
    public int getChatCollectionTotalCount(int userid, LoadCollectionChatContent.HistoryModel model) {
        int count = 0;
        int type = model.type ;
        String queryParam = model.queryParam ;
        String sql;
        if (type == 10) {
            sql = "select count(*) from im_chat_collection where userid=" + userid;
        } else if (type == 4) {
            sql = "select count(*) from im_chat_collection where (msgtype=" + type + " or msgtype=" + 3
                    + ") and userid=" + userid;
        } else {
            sql = "select count(*) from im_chat_collection where msgtype=" + type + " and userid=" + userid;
        }
        String[] vals = null;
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

    /**
     * Adds up newcount over the 100 most recent chats, skipping chattype -1 and any chat with a
     * non-zero hide status, then adds unread broadcasts. Example: visible 2, hidden 3 and 1 unread
     * broadcast give 3. userid must be numeric, or parseInt throws.
     */
    public int getUnreaderMessageCount(String userid) {
        int unreadeCount = 0;
        
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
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

    /**
     * Clears unread broadcasts first, then all unread messages; userid must parse as an int.
     */
    public void markAllRead(String userid){
    	updateBroadcastRead(Integer.parseInt(userid));
    	updateAllMessageRead(Integer.parseInt(userid));
    }

    //获取未读会话id
    public List<ChatSysModel> getUnreadChatIds(int userid) {
        // Collects every chat whose newcount differs from 0, negative counts included, with its
        // time and type.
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
    
    /**
     * Sums newcount over all chats of the user except exceptId, without the hide filter. With no
     * rows the sum is NULL, which getInt reads as 0.
     */
    public int getUnreaderMessageCount(String exceptId,String userid) {
        int unreadeCount = 0;
        
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select sum(newcount) newcount from im_chat where userid=? and chatid <> ?", new String[] { userid,exceptId });
        if (cursor.moveToFirst()) {
            unreadeCount = cursor.getInt(0);
        }
        cursor.close();
        return unreadeCount;
    }
    
    /**
     * Reads the stored newcount of one chat, or 0 when the chat row is missing.
     */
    public int getUnreadCount(String chatid, int userid) {
        int unreadeCount = 0;
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select newcount from im_chat where chatid = ?  and userid = ? ", new String[] { chatid, String.valueOf(userid) });
        if (cursor.moveToFirst()) {
            unreadeCount = cursor.getInt(0);
        }
        cursor.close();
        return unreadeCount;
    }
    
    
    /**
     * Counts chats with newcount above 0, skipping those with a non-zero hide status.
     */
    public int getContactCountWithUnReadMsg(int userid) {
        int count = 0;
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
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
        String subject = "";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select subject from im_chat where chatid=?", new String[] { chatid });
        if (cursor.moveToFirst()) {
            subject = cursor.getString(0);
        }
        cursor.close();
        return subject;
    }

    /**
     * Looks up a fixed group's name, or "" when it is unknown; only the first selected column is
     * used.
     */
    public String getFGroupName(String groupId) {
        String groupName = "";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select groupname,groupusernumber from im_fgroup where groupid=?", new String[] { groupId });
        if (cursor.moveToFirst()) {
            groupName = cursor.getString(0);
        }
        cursor.close();
        return groupName;
    }
    
    /**
     * Pages through the user's ordinary chats (group_type 3, excluding chattype -1 and 5), newest
     * first; size 20 and offset 2 skip 40 rows. keyword must be non-null, and a non-blank keyword
     * filters on preview content.
     */
    public void loadChat(int size, int offset, int userid, String keyword, List<ChatModel> list) {
        String sql = "select * from im_chat where userid=" + userid;
        ChatModel model;

        String querySQL;
        String[] selectionArgs = null;
        // keyword must not be null. An all-blank search string lists chats without a content filter.
        if ("".equals(keyword.trim())) {
            querySQL = sql + " and chattype != -1"+" and chattype != "+ 5 + " " + " and group_type= "+3+" order by chattime desc"+" limit "+size+" offset "+size*offset;
        } else {
            querySQL = sql + " and content like ?" + " and chattype != -1"+" and chattype != "+ 5 + " " +" and group_type= "+3+" order by chattime desc"+" limit "+size+" offset "+size*offset;
            selectionArgs = new String[] {"%" + keyword.trim() + "%"};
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
            // For one-to-one chats the chatid is the other user's numeric id; a chatid that is not
            // a number makes parseInt throw when the language is not the default.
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
                
            }
            if (model.getChattype() == 7) {
                // 查询创建者的性别
                model.setSex(getContactSex(String.valueOf(model.getCreatorid())));
            }
            model.setUnReadCount(getInt(cursor, "newcount"));
            
            // 查询组员名称作为会话的名称展示
            if(model.getChattype()==1 && TextUtils.isEmpty(model.getSubject())){
                // Member names come back as "A、B、"; cutting the last character gives "A、B" as the
                // subject of an unnamed group.
                String memberName = getChatMemberName(model.getChatid()) ;
                
                if(!TextUtils.isEmpty(memberName)){
                    model.setSubject(memberName.substring(0, memberName.length()-1));
                }
            }
            list.add(model);
        }
        cursor.close();
    }

    /**
     * Without a keyword, it lists chats that are neither deleted nor hidden. With a keyword, it
     * matches the subject and also returns deleted or hidden chats. group_type 4 rows are left out
     * in both cases, and results are capped at 100. keyword must be non-null, since length() is
     * called on it below.
     */
    public void loadRecentChat(int userid, String keyword, List<ChatModel> list) {
        String sql = "select * from im_chat where userid=" + userid;
        ChatModel model;

        String querySQL;
        String[] selectionArgs;
        if (TextUtils.isEmpty(keyword)) {
            querySQL = sql + " and deleted=0 and isshow=1 ";
            selectionArgs = null;
        } else {
            querySQL = sql + " and subject like ?";
            selectionArgs = new String[] {"%"+keyword.trim()+"%"};
        }
        
        // With a keyword, results are grouped by chattype after pinned chats; without one, it is
        // pinned first and then newest first. A blank keyword such as " " still counts as a
        // keyword here and, once trimmed, matches every subject.
        if(keyword.length() != 0){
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
		// Pins the chat for every owner of this chatid.
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues values = new ContentValues();
		values.put("is_top", 1);
		db.update("im_chat", values, "chatid=?", new String[] { chatid });
	}

	/**
	 * 会话取消置顶
	 * */
	public void removeTop(String chatid) {
		// Unpins the chat for every owner of this chatid.
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues values = new ContentValues();
		values.put("is_top", 0);
		db.update("im_chat", values, "chatid=?", new String[] { chatid });
	}

    // 查询群组聊天中成员包含指定字符串的会话
    public void searchConversation(int userid, String keyword, List<ChatModel> list) {
        
        // Here keyword is not trimmed, unlike in loadChat and loadRecentChat.
        String[] vals = new String[] {"%"+keyword+"%", String.valueOf(userid)};
        // Finds chats having a member whose name contains the keyword. A chat already in the
        // caller's list, from this search or an earlier one, is skipped, so each chat appears
        // once. The preview is replaced with the localized "includes member" text plus the matched
        // member's name.
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select * from im_chat_member a , im_chat b where a.chatid = b.chatid and a.username like ? and b.userid = ? and  b.chattype != -1 and b.group_type != "+ 4 +" " +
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
            model.setGrouptype(getInt(cursor, "group_type"));
            
            // 查询组员名称作为会话的名称展示
            if(model.getChattype()==1 && model.getGrouptype()==3 && TextUtils.isEmpty(model.getSubject())){
                String memberName = getChatMemberName(model.getChatid()) ;
                
                if(!TextUtils.isEmpty(memberName)){
                    model.setSubject(memberName.substring(0, memberName.length()-1));
                }
            }
            list.add(model);
            // The model is already in the list; setting the content afterwards still shows in the
            // list because the list holds the same object.
            model.setContent(context.getResources().getString(R.string.includeMember) +":" + getString(cursor, "username")+"");
        }
        cursor.close();
        
    }
    
    // 查询聊天内容中包含指定字符串的会话
    public void searchConversationContent(int userid, String keyword, List<ChatModel> list) {
        
        // Joins messages to chats to find chats whose messages contain the keyword. DISTINCT
        // covers the message content and sender too, so one chat can appear once per distinct
        // matching message. The preview shows the matched message text.
        String[] vals = new String[] {String.valueOf(userid), "%"+keyword+"%"};
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
        Cursor cursor = db.rawQuery("select distinct a.chatid,a.subject,a.chattype,a.group_type,a.creatorid,b.userid, b.content,a.chattime,a.create_time,a.newcount from im_chat_content b,im_chat a  where b.chatid=a.chatid and b.ownerid = ? and b.content like " +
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
            model.setGrouptype(getInt(cursor, "group_type"));
            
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
            model.setContent(getString(cursor, "content"));
            
        }
        cursor.close();
    }


    /**
     * 查询最近聊天
     *
     * @param allChats
     */
    public void loadRecentChat(int userid, ArrayList<ChatModel> allChats) {
        // Up to 50 ordinary chats (group_type 3, excluding chattype -1), newest first, with
        // subjects resolved as in the other chat loaders.
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        String sql = "select * from im_chat where userid=?  and chattype != -1 and group_type = 3 order by group_type asc,chattime desc limit 50 offset 0";
        String args[] = new String[]{String.valueOf(userid)};
        Cursor cursor = db.rawQuery(sql, args);
        ChatModel item = null;
        while (cursor.moveToNext()) {
            item = new ChatModel();
            item.setChatid(getString(cursor, "chatid"));
            item.setSubject(getString(cursor, "subject"));
            item.setChattype(getInt(cursor, "chattype"));
            item.setGrouptype(getInt(cursor, "group_type"));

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
     * 查询最近聊天
     *
     * @param allChats
     */
    public void loadRecentChat(ArrayList<ChatModel> allChats, int userid) {
        // Same as the overload above, but with up to 100 chats.
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        String sql = "select * from im_chat where userid=?  and chattype != -1 and group_type = 3 order by  chattime desc  limit 100 offset 0";
        String args[] = new String[]{String.valueOf(userid)};
        Cursor cursor = db.rawQuery(sql, args);
        ChatModel item = null;
        while (cursor.moveToNext()) {
            item = new ChatModel();
            item.setChatid(getString(cursor, "chatid"));
            item.setSubject(getString(cursor, "subject"));
            item.setChattype(getInt(cursor, "chattype"));
            item.setGrouptype(getInt(cursor, "group_type"));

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
        // Loads one chat and then replaces its create time with the time of its earliest message
        // for this owner, when there is one. Returns null when the chat row is missing.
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
            chatModel.setGrouptype(getInt(cursor, "group_type"));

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
        // Relies on SQLite's rule that bare columns beside max() come from the row holding the
        // maximum, here the latest message of the chat for any owner. With no messages the
        // aggregate still returns one row of NULLs, giving type 0, time 0 and empty content.
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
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
            // Group previews get a "name:" prefix when the sender is in im_user; one-to-one chats
            // (type 0) show only the text.
            if (chatModel.getChattype() != 0) {
                chatModel.setContent(sender + content);
            } else {
                chatModel.setContent(content);
            }
        }
        cursor.close();
    }

    /**
     * Takes the 100 most recent one-to-one chats, treats each chatid as a user id, and adds those
     * users whose initialize is 2 to the caller's set.
     */
    public void getNeedUpdateUser(int userID, HashSet<Integer> updates) {
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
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

    /**
     * For the 100 most recent group chats, returns the member ids whose im_user row has initialize
     * 0 and that are not already in _userids. A member in several groups is added once because the
     * result is a set.
     */
    public HashSet<Integer> getNeedUpdateGroupUser(int userID, HashSet<Integer> _userids) {
        HashSet<String> hashSet = new HashSet<String>();
        HashSet<Integer> updates = new HashSet<Integer>();
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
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


    /**
     * The ten most recent chats of any type except 100, with only id and type filled in.
     */
    public ArrayList<ChatModel> getTenChat(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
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
        // Counts the user's chats except chattype -1.
        int count = 0;
        SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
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
        // Always returns a model; when no row matches, its fields keep their default values rather
        // than the method returning null.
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

        // Creates or refreshes a group and adds members. For an id starting with "g", characters 1
        // to 10 give the creator id, so "g0000012345x" yields 12345; such ids need at least 11
        // characters.
        boolean isExist = existChat(temp_chatid.trim(), selfid);
        if (temp_chatid.startsWith("g")) {
            creatorid = Integer.valueOf(temp_chatid.substring(1, 11));//解析获取群组ID（创建者ID）
        }

        // A new group is saved with a trimmed subject and the current time. An existing one is
        // updated in place and all of its members are removed first, so after the loop only
        // append_members remain. The new-group path removes no members.
        if (!isExist) {
            ChatModel chat = new ChatModel();
            chat.setChatid(temp_chatid.trim());
            chat.setSelfid(selfid);
            chat.setSubject(subject.trim());
            chat.setContent("");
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

            removeChatMember(temp_chatid);//删除已有的群组成员信息
        }

        OrganizationDAO orgDao = OrganizationDAO.getInstance();
        // Each member's department links are refreshed before it is added, and addChatMember
        // removes any earlier row for the same pair, so repeated ids do not create duplicate rows.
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
        // Inserts the chat and caches its id; the id is cached even when the insert fails.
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

        // Overwrites the preview and time and un-deletes the chat, without the chatMap guard or
        // any newcount change.
        String tableName = "im_chat";
        ContentValues values;
        values = new ContentValues();
        values.put("content", content);
        values.put("contenttype", contenttype);
        values.put("chattime", chatTime);
        values.put("deleted", 0);
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        db.update(tableName, values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
    }

    /**
     * Upserts a platform chat. When the chat exists, newcount is recomputed from unread
     * platform_chat rows: for the one hard-coded pid, only its own rows; for any other pid, every
     * unread row not belonging to that fixed pid. When it is missing, the chat is inserted with
     * newcount 1.
     */
    public void updateWXChat(String pid, String subject, int chattime,
                             String content, int userid) {

        ///判断微信会话是不是存在
        boolean haveChat = existChat(pid, userid);

        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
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

            ContentValues values = new ContentValues();
            values.put("chatid", pid);
            values.put("userid", userid);
            values.put("content", content);
            values.put("contenttype", 0);
            values.put("subject", subject);
            values.put("creatorid", 0);
            values.put("newcount", 1);
            values.put("chattime", chattime);
            // The hard-coded pid gets group_type 5 and chattype 6; every other pid becomes
            // group_type 0 and chattype 1.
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
        // Changes the type of one owner's chat row.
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
        // Creates the chat row for an incoming message when it is not already known, choosing
        // subject and type from longMsgLogType. A type-1 id starting with "g" is handed to
        // createServiceGroup before the cache is checked.
        String chatid = "";

        chatid = line.getChatid();

        //处理群助手
        if (longMsgLogType == 1
                && chatid.startsWith("g")) {
            createServiceGroup(line);
            return;
        }

        // Checks the cache first, then the database through existChat; either hit means nothing is
        // created.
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
                        // For types 0 and 3 the chatid is the other user's numeric id; a
                        // non-numeric id makes Integer.valueOf throw.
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
                            // Text subjects longer than 15 characters keep their first 14: a
                            // 20-character message gives 14 characters, while exactly 15 are kept
                            // whole. The content must be non-null on this path.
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
                    // Any other type leaves the subject "" and chattype at the model's default.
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
        // Only empties the cache of known chat ids; the rows stay in the database, and existChat
        // refills the cache from it on demand.
        chats.clear();
    }


    /**
     * 处理群助手
     *
     * @param line
     */
    private void createServiceGroup(ChatContentModel line) {
        // Sets up a group-assistant chat from an id such as "g1234567890abc": the helper chat
        // keeps the full id with group_type 4, and the parent group "g1234567890" (group_type 1)
        // is created only if it is missing. The id needs at least 11 characters, with characters 1
        // to 10 numeric.
        String chatid = line.getChatid();
        PlatFormDao platFormDao = PlatFormDao.getInstance();//平台帐号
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

        // The helper row is saved without an existence check; this method is only called from
        // createChat.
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
        // Only a non-empty subject and non-zero numbers are written. If all three are empty, the
        // values are empty and SQLiteDatabase.update throws IllegalArgumentException. Returns true
        // when at least one row changed.
        ContentValues values;
        values = new ContentValues();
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

    /**
     * Always writes the subject, even when it is null or empty, and changes the create time only
     * when creteatime is non-zero.
     */
    public boolean updateChatSubject(String subject, int creteatime,
                                     String temp_chatid, int userid) {
        ContentValues values;
        values = new ContentValues();
        values.put("subject", subject);

        if (creteatime != 0) {
            values.put("create_time", creteatime);
        }

        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        long result = db.update("im_chat", values, "chatid = ? and userid=?", new String[]{temp_chatid.trim(), String.valueOf(userid)});
        return result > 0;
    }

    /**
     * Sets the group time used as create_time for one owner's chat.
     */
    public void updateChatGroupTime(int createTime, String chatid, int userid) {
        ContentValues values;
        values = new ContentValues();
        values.put("create_time", createTime);
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        db.update("im_chat", values, "chatid = ? and userid=?", new String[]{chatid.trim(), String.valueOf(userid)});
    }

    //判断群组是否由该用户创建
    public boolean isSelfGroup(String temp_chatid, int creteator) {
        // True when any owner's row for this chat has the given creator.
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        Cursor cursor = db.query("im_chat", null,
                "chatid = ? and creatorid=?", new String[]{temp_chatid.trim(), String.valueOf(creteator)}, null, null, null);
        count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Deletes only the chat row; its messages stay in im_chat_content. It removes the id from the
     * cache and notifies the "delete/<chatId>" URI, plus the extra notification below API 16.
     */
    public void deleteChat(String chatId, int userid) {
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        db.delete("im_chat", "chatid = ? and userid = ?",
                new String[]{chatId, String.valueOf(userid)});
        chats.remove(chatId);
        //通知
        context.getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, "delete/" + chatId), null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            ECloudApp.i().getMessageContentResolver()
                    .notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, "delete/" + chatId));

    }

    //删除所有聊天消息
    public void deleteAllChat(int userid) {
        // 从会话列表中删除
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        // Deletes every chat row of the user (messages stay), empties the whole id cache and
        // notifies "clear".
        db.delete("im_chat", "userid = ?", new String[]{String.valueOf(userid)});
        chats.clear();
        //通知
        context.getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, "clear"),
                null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            ECloudApp.i().getMessageContentResolver()
                    .notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, "clear"));
    }

    /**
     * Soft-deletes the chat: messages become read, deleted is set to 1 and newcount to 0. The row
     * stays, so openChat or a newly stored message can show it again.
     */
    public void removeChat(String chatId, int userid) {

        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");

        ContentValues values = new ContentValues();
        values.put("readflag", 1);
        db.update("im_chat_content", values, "chatid = ?  and ownerid=? and readflag=0", new String[]{chatId, String.valueOf(userid)});
        values.clear();

        values.put("deleted", 1);
        values.put("newcount", 0);
        db.update("im_chat", values, "chatid = ? and userid = ?",
                new String[]{chatId, String.valueOf(userid)});

        context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);

    }

	
	/**
	 * For an id such as "g1234567890", soft-deletes the user's group-assistant chats whose
	 * creatorid is "1234567890" and marks read every message whose chatid starts with
	 * "g1234567890".
	 */
	public void removeWXSubGroup(String chatid, int iUserID) {
		SQLiteDatabase DB = helper.getWritableDatabase("DB_PASSWORD");
		DB.execSQL("update im_chat set  newcount=0,deleted=1 where userid=? and creatorid =? and chattype != -1 and group_type = 4",
				new Object[] {iUserID, chatid.substring(1, 11) });
		
		// 需要加 chatid 条件，只清除该订阅号下的未读消息
		DB.execSQL("update im_chat_content set  readflag=1 where ownerid = ? and readflag=0 and chatid like ?",new Object[]{iUserID,chatid+"%"});
		context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);
	}

	/**
	 * 开启聊天对话
	 * 
	 * @param chatid
	 * @param userid
	 */
	public void openChat(String chatid, int userid) {
		// Clears the deleted flag so the chat shows in lists again.
		ContentValues values = new ContentValues();
		values.put("deleted", 0);
		helper.getWritableDatabase("DB_PASSWORD").update("im_chat", values,
				"chatid = ? and userid = ?", new String[] { chatid, String.valueOf(userid) });
		context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);
	}

	/**
	 * 删除聊天 对话框内容
	 * 
	 * @param chatid
	 * @param userid
	 */
	public void deleteAllChatContent(String chatid, int userid) {
		// Deletes this owner's messages in the chat and blanks the preview text; chattime and
		// newcount stay as they were.
		helper.getWritableDatabase("DB_PASSWORD").delete("im_chat_content", "chatid= ? and ownerid=?",
				new String[] { chatid, String.valueOf(userid) });

		ContentValues values = new ContentValues();
		values.put("content", "");
		helper.getWritableDatabase("DB_PASSWORD").update("im_chat", values, "chatid=? and userid = ?",
				new String[] { chatid, String.valueOf(userid) });
	}

	/**
	 * 删除所有聊天 对话框内容
	 */
	public void deleteAllChatContent() {
		// Deletes every message of every owner; no chat summary is changed.
		helper.getWritableDatabase("DB_PASSWORD").delete("im_chat_content", null, null);
	}

	/**
	 * 判断是否存在该聊天 对话框
	 * 
	 * @param chatid
	 * @return
	 */
	public boolean existChat(String chatid, int userid) {
		// A cache hit returns true without checking userid; a database hit is cached for later
		// calls.
		if (chats.contains(chatid)) {
			return true;
		}
		boolean exist = false;
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select subject from im_chat where chatid = ? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
		if (cursor.getCount() > 0) {
			exist = true;
			chats.add(chatid);
		}
		cursor.close();
		return exist;
	}

	/**
	 * 载入 chat 对话数据
	 * 
	 * @param chatId
	 *            框 ID
	 * @param userid
	 *            chat 对话 所属的人的 id
	 * @return
	 */
	public ChatModel getChat(String chatId, int userid) {
		// Reads one chat with its type-specific extras, or returns null when it is missing. Type 7
		// takes its sex from the creator; fixed groups (type 1, group_type 3) without a subject
		// get their member names.
		ChatModel model = null;
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select * from im_chat where chatid = ? and userid=?" , 
				new String[] { chatId, String.valueOf(userid) });
		if (cursor.moveToNext()) {
			model = new ChatModel();
			model.setChatid(getString(cursor, "chatid"));
			model.setContent(getString(cursor, "content"));
			model.setContenttype(getInt(cursor, "contenttype"));
			model.setChattime(getInt(cursor, "chattime"));
			model.setSubject(getString(cursor, "subject"));
			model.setChattype(getInt(cursor, "chattype"));
			model.setUnReadCount(getInt(cursor, "newcount"));
			model.setGrouptype(getInt(cursor, "group_type"));
			model.setCreatorid(getInt(cursor, "creatorid"));
			model.setCreateTime(getInt(cursor, "create_time"));
			model.setIsTop(getInt(cursor, "is_top"));
			if (model.getChattype() == 0){
				int sex = getContactSex(model.getChatid());
				model.setSex(sex);
			}
			int grouptype = getInt(cursor, "group_type");
			if (model.getChattype()==7) {//如果是微信订阅号
				int creatorid = getInt(cursor, "creatorid");
				String creatorids = String.valueOf(creatorid);
				int sex = getContactSex(creatorids);
				model.setSex(sex);
			}else if (model.getChattype() == 1 && grouptype==3) {//如果是固定群组
				if (TextUtils.isEmpty(model.getSubject())) {
					String subject = getChatMemberName(model.getChatid());
					if (!TextUtils.isEmpty(subject)) {
						subject = subject.substring(0, subject.length()-1);
						model.setSubject(subject);
				}
			}
		}
		}
		cursor.close();
		return model;
	}

	/**
	 * 存储 关联 chat 对话 的参与人
	 * 
	 * @param chatid
	 *            聊天ID
	 * @param userid
	 *            参与人 ID
	 * @param username
	 *            参与人姓名
	 */
	public void addChatMember(String chatid, int userid, String username) {
		// Deleting first keeps at most one member row per chat and user, so repeated adds leave
		// one row.
		ContentValues values = new ContentValues();
		values.put("chatid", chatid);
		values.put("userid", userid);
		values.put("username", username);

		// 避免重复
		helper.getWritableDatabase("DB_PASSWORD").delete("im_chat_member", "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
		helper.getWritableDatabase("DB_PASSWORD").insert("im_chat_member", null, values);
	}

	/**
	 * 从聊天对话中移除 参与人
	 * 
	 * @param chatid
	 *            聊天ID
	 * @param userid
	 *            参与人 ID
	 */
	public void removeChatMember(String chatid, int userid) {
		// Removes one member from a chat.
		helper.getWritableDatabase("DB_PASSWORD").delete("im_chat_member", "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
	}

	/**
	 * 根据 chatid 删除群组成员
	 * 
	 * @param chatid
	 *            聊天ID
	 */
	public void removeChatMember(String chatid) {
		// Removes every member row of the chat; groupEdit calls this before adding the new member
		// list.
		helper.getWritableDatabase("DB_PASSWORD").delete("im_chat_member", "chatid=?",
				new String[] { chatid });
	}

	/**
	 * 载入 chat 对话中的 成员
	 * 
	 * @param chatid
	 *            chat id 聊天会话ID
	 * @return 返回对该 chat id 有访问权限的 成员
	 */
	public ArrayList<ChatMemberModel> loadChatMember(String chatid) {
		// The inner joins leave out members without an im_user or im_dept_user row, and GROUP BY
		// collapses users listed in several departments into one row. Results are sorted by rank,
		// highest first, then by usercode.
		ArrayList<ChatMemberModel> chatMemberModels = new ArrayList<ChatMemberModel>();
		String sql = "select a.userid,b.username,b.sex,b.localalbum,b.album,c.rank_id,b.username_en,b.usercode from im_chat_member as a , im_user as b ,im_dept_user as c "
				+ " where a.userid=b.user_id and a.userid=c.user_id and a.chatid=? group by a.userid order by rank_id desc,b.usercode";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(sql, new String[] { chatid });
		int lang = ECloudApp.i().GetCurrnetLang(); // 获取当前语言
		while (cursor.moveToNext()) {
			int userid = getInt(cursor, "userid");
			ChatMemberModel model = new ChatMemberModel();
			model.setChatid(chatid);
			model.setUserid(userid);
			String username = "";
			// Language 0 uses the name; any other language uses the English name, falling back to
			// the user code when it is empty. Anything still empty shows the unknown-name string.
			if(lang==0){
				username = getString(cursor, "username");
			}else{
				if(getString(cursor, "username_en") == null || getString(cursor, "username_en").length() <= 0){
					username = getString(cursor, "usercode");
				}else{
					username = getString(cursor, "username_en");
				}
			}
			if (TextUtils.isEmpty(username)) {
				username = context.getResources().getString(R.string.unkown);
			}
			model.setUsername(username);
			model.setSex(getInt(cursor, "sex"));
			model.setLocalAlbum(getString(cursor, "localalbum"));
			model.setAlbum(getString(cursor, "album"));
			chatMemberModels.add(model);
		}
		cursor.close();
		return chatMemberModels;
	}
	/**
	 * 载入固定群组成员
	 * 
	 */
	public ArrayList<ChatMemberModel> loadFixGroupMember(String chatid) {
		// Same join and naming as loadChatMember, but over im_fgroup_member filtered on its chatid
		// column and sorted by rank, then pinyin.
		ArrayList<ChatMemberModel> chatMemberModels = new ArrayList<ChatMemberModel>();
		String sql = "select a.userid,b.username,b.sex,b.localalbum,b.album,c.rank_id,b.username_en,b.usercode from im_fgroup_member as a , im_user as b ,im_dept_user as c "
				+ " where a.userid=b.user_id and a.userid=c.user_id and a.chatid=? group by a.userid order by rank_id desc,pinyin";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(sql, new String[] { chatid });
		int lang = ECloudApp.i().GetCurrnetLang(); // 获取当前语言
		while (cursor.moveToNext()) {
			int userid = getInt(cursor, "userid");
			ChatMemberModel model = new ChatMemberModel();
			model.setChatid(chatid);
			model.setUserid(userid);
			String username = "";
			if(lang==0){
				username = getString(cursor, "username");
			}else{
				if(getString(cursor, "username_en") == null || getString(cursor, "username_en").length() <= 0){
					username = getString(cursor, "usercode");
				}else{
					username = getString(cursor, "username_en");
				}
			}
			if (TextUtils.isEmpty(username)) {
				username = context.getResources().getString(R.string.unkown);
			}
			model.setUsername(username);
			model.setSex(getInt(cursor, "sex"));
			model.setLocalAlbum(getString(cursor, "localalbum"));
			model.setAlbum(getString(cursor, "album"));
			chatMemberModels.add(model);
		}
		cursor.close();
		return chatMemberModels;
	}
	
	/**
	 * 按级别载入 chat 对话中的 成员
	 * 
	 * @param chatid
	 *            chat id  组ID
	 * @return 返回对该 chat id 有访问权限的 成员
	 */
	public ArrayList<ChatMemberModel> loadChatMemberByLevel(String chatid) {
		// Same as loadChatMember but sorted by rank only.
		ArrayList<ChatMemberModel> chatMemberModels = new ArrayList<ChatMemberModel>();
		String sql = "select a.userid,b.username,b.sex,b.localalbum,b.album,c.rank_id,b.username_en,b.usercode from im_chat_member as a , im_user as b ,im_dept_user as c "
				+ " where a.userid=b.user_id and a.userid=c.user_id and a.chatid=? group by a.userid order by rank_id desc ";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(sql, new String[] { chatid });
		int lang = ECloudApp.i().GetCurrnetLang(); // 获取当前语言
		while (cursor.moveToNext()) {
			int userid = getInt(cursor, "userid");
			ChatMemberModel model = new ChatMemberModel();
			model.setChatid(chatid);
			model.setUserid(userid);
			String username = "";
			if(lang==0){
				username = getString(cursor, "username");
			}else{
				if(getString(cursor, "username_en") == null || getString(cursor, "username_en").length() <= 0){
					username = getString(cursor, "usercode");
				}else{
					username = getString(cursor, "username_en");
				}
			}
			if (TextUtils.isEmpty(username)) {
				username = context.getResources().getString(R.string.unkown);
			}
			model.setUsername(username);
			model.setSex(getInt(cursor, "sex"));
			model.setLocalAlbum(getString(cursor, "localalbum"));
			model.setAlbum(getString(cursor, "album"));
			chatMemberModels.add(model);
		}
		cursor.close();
		return chatMemberModels;
	}

	/**
	 * 抽出群组成员ID
	 * @param chatid
	 * @param ids
	 */
	public void loadChatMemberID(String chatid,ArrayList<Integer> ids) {
		// Appends the user id of every member row to the caller's list, duplicates included.
		String sql = "select * from im_chat_member where chatid=?";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(sql, new String[] { chatid });
		while (cursor.moveToNext()) {
			int id = getInt(cursor, "userid");
			ids.add(id);
		}
		cursor.close();
	}

	/**
	 * 加载虚拟群组成员
	 * 
	 * @param vgroupid
	 * @param member
	 */
	public void loadVGroupMember(String vgroupid, ArrayList<ChatMemberModel> member) {
		// Loads virtual-group members from im_cgroup_member joined to im_user, sorted by pinyin,
		// with each member's online state taken from ECloudApp.
		SQLiteDatabase userdb = helper.getWritableDatabase("DB_PASSWORD");
		String userSql = "select userid,username,sex,localalbum,username_en,usercode from im_cgroup_member,im_user where userid = user_id and groupid=? order by pinyin";
		Cursor cursor = userdb.rawQuery(userSql, new String[] { vgroupid });
		int lang = ECloudApp.i().GetCurrnetLang(); // 获取当前语言
		while (cursor.moveToNext()) {
			int useid = cursor.getInt(cursor.getColumnIndex("userid"));
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String username_en = cursor.getString(cursor.getColumnIndex("username_en"));
			String usercode = cursor.getString(cursor.getColumnIndex("usercode"));
			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
			String localalbum = cursor.getString(cursor.getColumnIndex("localalbum"));
			ChatMemberModel model = new ChatMemberModel();
			model.setUserid(useid);
			if(lang==0){
				model.setUsername(username);
			}else{
				if(username_en == null || username_en.length() <= 0){
					model.setUsername(usercode);
				}else{
					model.setUsername(username_en);
				}
			}
			if(TextUtils.isEmpty(model.getUsername())) {
				String defaultName = context.getResources().getString(R.string.unkown);
				model.setUsername(defaultName);
			}
			model.setSex(sex);
			int state = ECloudApp.i().getUserLogintype(useid);
			model.setLocalAlbum(localalbum);
			model.setState(state);
			member.add(model);
		}
		cursor.close();
	}

	/**
	 * 加载固定组成员
	 * 
	 * @param groupid
	 * @param member
	 */
	public void loadFGroupMember(String groupid, ArrayList<ChatMemberModel> member) {
		// Loads fixed-group members by groupid, with the same rank-then-pinyin order and naming
		// rules as loadFixGroupMember, plus the online state.
		SQLiteDatabase userdb = helper.getWritableDatabase("DB_PASSWORD");
		String userSql = "select a.userid,b.username,b.sex,b.localalbum,b.album,c.rank_id,b.username_en,b.usercode from im_fgroup_member as a , im_user as b ,im_dept_user as c "
				+ " where a.userid=b.user_id and a.userid=c.user_id and a.groupid=? group by a.userid order by rank_id desc,pinyin";
		Cursor cursor = userdb.rawQuery(userSql, new String[] { groupid });
		int lang = ECloudApp.i().GetCurrnetLang(); // 获取当前语言
		while (cursor.moveToNext()) {
			int useid = cursor.getInt(cursor.getColumnIndex("userid"));
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String username_en = cursor.getString(cursor.getColumnIndex("username_en"));
			String usercode = cursor.getString(cursor.getColumnIndex("usercode"));
			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
			String localalbum = cursor.getString(cursor.getColumnIndex("localalbum"));
			int state = ECloudApp.i().getUserLogintype(useid);
			ChatMemberModel model = new ChatMemberModel();
			model.setUserid(useid);
			if(lang==0){
				model.setUsername(username);
			}else{
				if(username_en == null || username_en.length() <= 0){
					model.setUsername(usercode);
				}else{
					model.setUsername(username_en);
				}
			}
			if(TextUtils.isEmpty(model.getUsername())) {
				String defaultName = context.getResources().getString(R.string.unkown);
				model.setUsername(defaultName);
			}
			model.setSex(sex);
			model.setLocalAlbum(localalbum);
			model.setState(state);
			member.add(model);
		}
		cursor.close();
	}


	/**
	 * 加载 chat id 成员
	 * 
	 * @param chatid
	 *            聊天ID
	 * @param userids
	 *            对该 chat id 有访问权限的 成员
	 */
	public void loadChatMemberId(String chatid, HashSet<Integer> userids) {
		// Adds the chat's member ids to the caller's set; the sort by username has no effect on a
		// set.
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").query("im_chat_member", ChatMembercolumns,
				"chatid = ?", new String[] { chatid }, null, null, "username desc");
		while (cursor.moveToNext()) {
			userids.add(getInt(cursor, "userid"));
		}
		cursor.close();
	}

	/**
	 * 虚拟群组设置为删除状态 isdeleted 为 1 , 表示删除
	 * 
	 * @param groupid
	 *            虚拟群组
	 */
	public void updateVGroup2Delete(String groupid) {
		// Soft-deletes a virtual group by setting isdeleted to 1.
		ContentValues values = new ContentValues();
		values.put("isdeleted", 1);
		helper.getWritableDatabase("DB_PASSWORD").update("im_cgroup", values, "groupid=?",
				new String[] { groupid });
	}

	/**
	 * 保存 喜好设置
	 * 
	 * @param chatid
	 *            聊天ID
	 * @return 保存成功返回 true 否则返回 false
	 */
	public boolean savePreferences(String chatid) {
		// Marks a chat hidden by inserting hide_status 1; the in-memory hideStatus map is not
		// updated here. Returns true when a row id above 0 comes back.
		ContentValues values = new ContentValues();
		values.put("chatid", chatid);
		values.put("hide_status", 1);
		return helper.getWritableDatabase("DB_PASSWORD").insert("ecloud_preferences", null, values) > 0;
	}

	/**
	 * 移除 喜好设置
	 * 
	 * @param chatid
	 *            聊天ID
	 * @return 删除成功返回 true 否则返回 false
	 */
	public boolean removePreferences(String chatid) {
		// Unhides a chat by deleting its preference rows; true when at least one row was removed.
		return helper.getWritableDatabase("DB_PASSWORD").delete("ecloud_preferences", "chatid=?",
				new String[] { chatid }) > 0;
	}

	/**
	 * 获取 喜好状态
	 * 
	 * @param chatid
	 *            聊天ID
	 * @return 在此 chat id 中是否设置了喜好
	 */
	public int getHideStatus(String chatid) {
		// Returns hide_status from the first preference row, or 0 when there is none.
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select * from ecloud_preferences where chatid = ?" , new String[] { chatid });
		int status = 0;
		if (cursor.moveToFirst()) {
			status = getInt(cursor, "hide_status");
		}
		cursor.close();
		return status; // 0 没隐藏, 1 隐藏
	}

	/**
	 * 获取 喜好状态
	 * 
	 * @param e_s
	 *            一个map关系对，包含聊天ID和对应的喜好状态
	 */
	public void getHideStatus(HashMap<String, Integer> e_s) {
		// Puts every stored chat id and its status into the caller's map; a later row with the
		// same chat id overwrites an earlier one.
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select * from ecloud_preferences" , null);
		while (cursor.moveToNext()) {
			e_s.put(getString(cursor, "chatid"), getInt(cursor, "hide_status"));
		}
		cursor.close();
	}

	/**
	 * 获取联系人性别
	 * 
	 * @param userid
	 *            用户 ID
	 * @return 性别
	 */
	public int getContactSex(String userid) {
		// Reads sex from im_user, or returns 0 when the user is unknown; the chat loaders pass
		// one-to-one chat ids here as user ids.
		int sex = 0;
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").query("im_user", new String[] { "sex" },
				"user_id=?", new String[] { userid }, null, null, null);
		if (cursor.moveToFirst()) {
			sex = getInt(cursor, "sex");
		}
		cursor.close();
		return sex;
	}

	/**
	 * A column missing from the cursor gives index -1, and the read then fails with an exception,
	 * so the query must select the named column.
	 */
	public String getString(Cursor cursor, String columnnName) {
		return cursor.getString(cursor.getColumnIndex(columnnName));
	}

	/**
	 * Same column lookup as getString; a NULL value reads as 0.
	 */
	public int getInt(Cursor cursor, String columnnName) {
		return cursor.getInt(cursor.getColumnIndex(columnnName));
	}

	/**
	 * Same column lookup for long values such as msg_id.
	 */
	public long getLong(Cursor cursor, String columnnName) {
		return cursor.getLong(cursor.getColumnIndex(columnnName));
	}



	/**
	 * 插入消息广播
	 * 
	 * @param senderId
	 *            发送人ID
	 * @param receiverId
	 *            接收人ID
	 * @param sendTime
	 * @param title
	 * @param content
	 */
	public void insertBroadcast(int senderId, int sendTime, int receiverId, String title, String content) {
		// Stores the sender's display name, not the sender id, so later renames do not change
		// existing rows.
		String sender = OrganizationDAO.getInstance().getEmployeeName(senderId);

		ContentValues values = new ContentValues();
		values.put("recverid", receiverId);
		values.put("sender", sender);
		values.put("sendtime", sendTime);
		values.put("title", title);
		values.put("content", content);
		helper.getWritableDatabase("DB_PASSWORD").insert("im_broadcast", null, values);
	}

	/**
	 * 删除一条记录
	 * 
	 * @param id
	 *            表的 '_Id'
	 */
	public void deleteBroadcast(int id) {
		// Deletes one broadcast by _id.
		helper.getWritableDatabase("DB_PASSWORD").delete("im_broadcast", "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 删除所有id 为receiverID的记录
	 * 
	 * @param receverId
	 *            接收人ID
	 */
	public void deleteBroadcasts(int receverId) {
		// Deletes all broadcasts of one receiver.
		helper.getWritableDatabase("DB_PASSWORD").delete("im_broadcast", "recverid=?",
				new String[] { String.valueOf(receverId) });
	}

	/**
	 * 载入所有 Broadcast 数据
	 * 
	 * @param recverId
	 *            接收人信息
	 * @param limit
	 *            取值限制
	 * @param offset
	 *            偏移值
	 * @param broadcasts
	 *            返回记录
	 */
	public void loadBroadcasts(int recverId, int limit, int offset, ArrayList<Broadcast> broadcasts) {
		// offset is a page index: limit 20 and offset 2 read rows 41 to 60, newest first. All
		// values are ints formatted with %d.
		String sql = String.format(
				"select _id,sender,sendtime,title,content,read_flag from im_broadcast where recverid=%d order by sendtime desc limit %d offset %d",
				recverId, limit, limit * offset);
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Broadcast broadcast = new Broadcast();
			broadcast.Id = cursor.getInt(0);
			broadcast.SendUser = cursor.getString(1);
			broadcast.SendTime = cursor.getInt(2);
			broadcast.Title = cursor.getString(3);
			broadcast.Content = cursor.getString(4);
			broadcast.read_flag = cursor.getString(5);
			broadcasts.add(broadcast);
		}
		cursor.close();
	}

	/**
	 * 取得 Broadcast 数量
	 * 
	 * @param recverId
	 *            接收人ID
	 * @return 该接收人的广播消息总数
	 */
	public int getBroadcastCount(int recverId) {
		// Counts all broadcasts of a receiver, read or unread.
		int count = 0;
		String sql = "select count(*) from im_broadcast where recverid=" + recverId;
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(sql, null);
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 根据表中的 '_id' 取得 Broadcast 数据
	 * 
	 * @param id
	 *            表的'_Id'
	 * @return 模型
	 */
	public Broadcast getBroadcast(long id) {
		// Returns an empty Broadcast rather than null when no row matches; read_flag is not loaded
		// here.
		Broadcast broadcast = new Broadcast();
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select _id,sender,sendtime,title,content from im_broadcast where _id=? order by sendtime desc",
				new String[] { String.valueOf(id) });
		if (cursor.moveToNext()) {
			broadcast.Id = cursor.getInt(0);
			broadcast.SendUser = cursor.getString(1);
			broadcast.SendTime = cursor.getInt(2);
			broadcast.Title = cursor.getString(3);
			broadcast.Content = cursor.getString(4);
		}
		cursor.close();
		return broadcast;
	}

	/**
	 * 获取未读消息数 newcount
	 * @param chatId 聊天ID
	 * @param userId 用户 ID
	 * @return
	 */
	public int getNewMessageCount(String chatId, int userId) {
		// Reads the stored newcount of one chat; updateMessageRead uses it to work out the count
		// that remains.
		int count = 0;
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select newcount from im_chat where chatid=? and userid=?",
				new String[] { chatId, String.valueOf(userId) });
		if (cursor.moveToNext())
			count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 获取未读的广播消息数量
	 * 
	 * @param receiverId
	 * @return 返回未被读取过的广播消息数
	 */
	public int getNewBroadcastCount(int receiverId) {
		// Counts the receiver's broadcasts whose read_flag is 0; getUnreaderMessageCount adds this
		// to the chat total.
		int count = 0;
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select count(*) from im_broadcast where recverid=? and read_flag=0",
				new String[] { String.valueOf(receiverId) });
		if (cursor.moveToNext())
			count = cursor.getInt(0);
		cursor.close();
		return count;

	}

	/**
	 * 将未读的广播消息更新为已读
	 * 
	 * @param receiverId
	 *            接收人ID
	 */
	public void updateBroadcastRead(int receiverId) {
		// Marks every unread broadcast of the receiver as read; markAllRead runs this before
		// clearing chat messages.
		helper.getReadableDatabase("DB_PASSWORD").execSQL(
				"update im_broadcast set read_flag=1 where recverid=? and read_flag=0",
				new String[] { String.valueOf(receiverId) });

	}

	/**
	 * Marks one broadcast as read by _id.
	 */
	public void updateBroadcastReadFlag(int id) {
		helper.getReadableDatabase("DB_PASSWORD").execSQL(
				"update im_broadcast set read_flag=1 where _id=? ",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Returns the stored read_flag text, or "0" when the broadcast does not exist.
	 */
	public String selectBraodCastReadFlag(int id) {
		String result = "0";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select read_flag from im_broadcast where _id=? ",
				new String[] { String.valueOf(id) });
		if (cursor.moveToNext())
			result = cursor.getString(cursor.getColumnIndex("read_flag"));
		cursor.close();
		return result;
	}

	/**
	 * 更新 contenttype
	 * 
	 * @param msgId
	 * @param contentype
	 */
	public void updataContentType(Long msgId, int contentype) {
		// Sets contenttype to 0 on every row with this msg_id, then notifies album observers
		// through refresh.
		final ContentValues values = new ContentValues();
		values.put("contenttype", 0);
		helper.getWritableDatabase("DB_PASSWORD").update("im_chat_content", values, "msg_id = ?",
				new String[] { String.valueOf(msgId) });
		refresh();
	}

	/**
	 * 根据 chat id 获取到多个聊天人数
	 * 
	 * @param chatid
	 *            聊天ID
	 * @return 关联该 chatid 的人数数目
	 */
	public int getChatMemberCount(String chatid) {
		// Returns the number of member rows for the chat, or 0 when there are none.
		int count = 0;
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").query("im_chat_member", null,
				"chatid = ?", new String[] { chatid }, null, null, null);
		while (cursor.moveToNext()) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * 获取聊天成员名字
	 * 
	 * @param chatid
	 *            聊天ID
	 * @return 用顿号分隔的成员姓名
	 */
	public String getChatMemberName(String chatid) {
		// Each name is followed by "、", so a non-empty result always ends with the separator,
		// which callers drop with substring(0, length-1). A NULL username is appended as "null".
		StringBuffer stringBuffer = new StringBuffer();
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select username from im_chat_member where chatid = ?", new String[] { chatid });
		while (cursor.moveToNext()) {
			stringBuffer.append(getString(cursor, "username"));
			stringBuffer.append("、");
		}
		cursor.close();
		return stringBuffer.toString();
	}

	
	/**
	 * Returns a label when there is no anchor (0) or the gap is over 180 seconds: anchor 1000
	 * gives a label at 1181 and "" at 1180. Seconds are multiplied by 1000L so the value cannot
	 * overflow an int.
	 */
	public static String getFristDate(int lastTime, int currentTime) {
		if (lastTime == 0 || (currentTime - lastTime) > 180) {
			Date date = new Date(currentTime * 1000L);
			return sdf.format(date);
		}
		return "";
	}
	
	/**
	 * Same rule as getFristDate, used by loadHistoryChatContent.
	 */
	public static String getLastDate(int lastTime, int thisTime) {
		String date = "";
		if(lastTime == 0 || (thisTime - lastTime) > 180) {
			Date chatTime = new Date(((long) thisTime) * 1000);
			date = sdf.format(chatTime);
		}
		return date;
	}
	
	/**
	 * Measures the gap in the reverse direction for scans running back in time: anchor 2000 with a
	 * message at 1700 gives 300, so it returns a label.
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
	  * Uses REPLACE, so a row conflicting on a unique key is removed and the new pair inserted in
	  * its place.
	  */
	 public void saveGroupTimespan(String groupId, int groupTimespan){
		 SQLiteDatabase database = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		database.execSQL("replace into group_timespan(group_id,timespan) values(?,?)", new Object[]{groupId,groupTimespan});
		 
	 }
	 /**
	  * Returns the stored timespan for the group, or 0 when there is none.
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
	  * A null or empty id deletes every stored timespan; otherwise only that group's row.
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
		 // Returns the creatorid of the first im_chat row with this chatid, for any owner, or 0
		 // when there is none.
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
			
		 // Loads up to 15 messages before chatTime (exclusive), or the newest 15 when chatTime is
		 // 0 or less, oldest first. The caller's id set skips rows already shown.
		 String sql = "";
			if (chatTime > 0) {
				sql = "select * from (select * from (select * from im_chat_content where chatid=? and ownerid=?  and chattime < "
						+ chatTime;
			} else {
				sql = "select * from (select * from (select * from im_chat_content where chatid=? and ownerid=? ";
			}
			sql += "  order by chattime desc,_id desc) a limit 15 offset 0)  b order by chattime asc, _id asc";
			Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[] { chatId, String.valueOf(ownerId) });
			// Resets to 0 on every call, so the first new row gets a date label; it then moves
			// only across gaps over 180 seconds.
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
				String chatDate = getFristDate(lastDateTime, chattime);
				model.setChatdate(chatDate);
				model.setAttachment(getString(cursor, "attachment"));
				model.setAttachmentName(getString(cursor, "attachment_name"));
				model.setAttachmentUrl(getString(cursor, "attachment_url"));
				model.setAttachmentSize(getInt(cursor, "attachment_size"));
				model.setReadflag(getInt(cursor, "readflag"));

				if (model.getAttachment() != null) {
					model.setAttachment(model.getAttachment().replace("/csair_ecloud/", "/CTX/"));
				}
				int sendflag = getInt(cursor, "sendflag");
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
			 // Moves chats of type 7 that are older than 72 hours into one-to-one chats keyed by
			 // their creator id. Chats not yet due get their start time written back to
			 // create_time. Any exception stops the rest of the loop and is printed.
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

				// Estimated current server time in milliseconds: the last known server time plus
				// the device uptime that has passed since that snapshot.
				long nowTime = ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
				for (ChatModel chat : list) {
					long startTime = chat.getCreateTime() * 1000L;
					String chatId = chat.getChatid();
					// A missing create_time falls back to the time of the chat's earliest message;
					// with no messages it stays 0, which counts as older than 72 hours.
					if (startTime == 0) {
						cursor = db.rawQuery("select chattime from im_chat_content where chatid=? order by chattime asc, _id asc",
								new String[] { chatId });
						if (cursor.moveToNext()) {
							int chattime = cursor.getInt(0);
							startTime = chattime * 1000L;
						}
						cursor.close();
					} 
					// 72 × 3600 × 1000 = 259,200,000 ms; only chats started longer ago than that
					// are migrated.
					if ((nowTime - startTime) > (72l * 3600l* 1000l)) {//大于72小时才转为单聊会话
						// Messages are moved first, so they end up under the creator's one-to-one
						// chat whichever branch below handles the summary.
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
								if(chat.getUnReadCount()>0){
									db.execSQL("update im_chat set  newcount=newcount+?,deleted=0  where chatid=?  and userid=?", new Object[]{chat.getUnReadCount(),chat.getCreatorid(),chat.getUserid()});
								}else{
									if(0!=deleted){//之前被删除了吗
										db.execSQL("update im_chat set  deleted=0  where chatid=?  and userid=?", new Object[]{chat.getCreatorid(),chat.getUserid()});
									}
								}
							}
							db.execSQL("delete from im_chat where chatid=?  and userid=? ", new Object[] { chat.getChatid(),chat.getUserid()});
						} else {
							// With no one-to-one chat for this user, the type 7 row is renamed in
							// place to the creator id with type 0; this update has no userid
							// filter.
							db.execSQL("update im_chat set chatid=?,chattype=? where chatid=?",
									new Object[] { chat.getCreatorid(), 0, chat.getChatid() });
						}
						cursor.close();

					} else {
						db.execSQL("update im_chat set create_time=? where chatid=?", new Object[] { startTime / 1000L, chatId });
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	 }
	 
	 
	 /**
	  * Migrates one chat of type 7 by the same 72-hour rule. Returns true when it was migrated or
	  * when there is no such chat, and false when it is too recent. A create_time of 0 always
	  * counts as old enough, and unread counts are not merged here.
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
			
			// Same server-time estimate as in migrateYHWY().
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
	 * Finds a group this user created whose members match users exactly, most recent chat first,
	 * and returns "" when none does. Chats with blank ids are skipped.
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
			// i is not reset between member rows, so members must come in the same order as users.
			// Trace with users [1,2,3]: rows 1,2,3 give i=2 and j=3, a match. Rows 2,1 fail
			// because looking for 1 from position 1 runs i to 3. A chat matches only with exactly
			// len member rows.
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
			if (i < len && j == len) {
				// The outer cursor is closed before the early return, and each member cursor is
				// closed after its own loop.
				cursor.close();
				return chatId;
			}
		}
		cursor.close();
		return "";
	}
	
	
	/**
	 * Type 0 restores the default month-day pattern; any other type switches to "M/d/y  HH:mm".
	 * The change is static and applies to every label produced afterwards.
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
		// Lists file messages (contenttype 4) with fromToFlag 1 for the owner, newest first, with
		// sender names and, for fromToFlag 2, unread counts.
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
		// Inserts one file record as given; duplicates are not checked here.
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
	
	public void updateChateFile(ChatFileModel model){
		// Replaces the record by deleting rows that match owner, URL and message and then
		// inserting a new one, so the record gets a new _id.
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
	
	/**
	 * The ORDER BY is placed inside the selection, which works because query appends the selection
	 * after WHERE.
	 */
	public ArrayList<ChatFileModel> loadChatFile(int ownerId){
		ArrayList<ChatFileModel> models = new ArrayList<ChatFileModel>();
		SQLiteDatabase database = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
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
		// Deletes one file record by _id through execSQL.
		SQLiteDatabase database = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		database.execSQL("delete from im_file where _id = ?", new Object[]{id});
	}
	/*是否删除会话*/
	public boolean isDeletedChat(String chatId, int ownerId) {
		// True only when the chat row exists and its deleted flag is non-zero; a missing chat
		// reads as not deleted.
		SQLiteDatabase database = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor cursor = database.query("im_chat", null, "chatid = ? and userid = ?", new String[]{chatId, String.valueOf(ownerId)}, null, null, null);
		boolean isDeleted = false;
		if(cursor.moveToNext()){
			isDeleted = getInt(cursor, "deleted") != 0;
		}
		cursor.close();
		return isDeleted;
	}
	/**
	 * Stores a voice message's transcript, with all values passed as strings.
	 */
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
	 * Returns the transcript for the message, or null when none is stored.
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
		// True exactly when the chat has one contenttype 100 row, for any owner; zero rows or two
		// or more give false.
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
