package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ec.data.PlatformChat;
import com.mirero.ecloud.ec.model.ChatAttachment;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.ec.model.PlatformChatList;
import com.mirero.ecloud.ec.model.PlatformMessage;
import com.mirero.ecloud.model.ChatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Store of the service accounts ("platforms"): the accounts a user follows (ecloud_platform), their
 * messages (platform_chat) with the articles of news messages (platform_chat_attach), and the
 * group chats of service accounts (im_chat rows with group_type 4, whose creatorid is the
 * account's pid).
 */
public final class PlatFormDao {

	private static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";

	private Context context;
	private DatabaseHelper helper;

	private PlatFormDao() {
		this.context = ECloudApp.i();
		helper = DatabaseHelper.getInstance(context);
	}

	private static class PlatFormDaoHolder {
		private static final PlatFormDao INSTANCE = new PlatFormDao();
	}

	public static PlatFormDao getInstance() {
		return PlatFormDaoHolder.INSTANCE;
	}

	/**
	 * Stores the accounts the server lists for the user (In0098). An account already stored for
	 * the user (same code) is replaced; its downloaded logo is kept when the logo address is
	 * unchanged.
	 */
	public void savePlatform(int userid, ArrayList<Platform> platformList) {
		if (platformList == null) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.beginTransaction();
		try {
			for (Platform p : platformList) {
				String iconpath = null;
				Cursor cursor = db.rawQuery("select iconurl,iconpath from ecloud_platform where userid=? and code=?",
						new String[] { String.valueOf(userid), String.valueOf(p.getPid()) });
				if (cursor.moveToFirst()) {
					String oldUrl = cursor.getString(0);
					if (oldUrl != null && oldUrl.equals(p.getImgurl())) {
						iconpath = cursor.getString(1);
					}
				}
				cursor.close();
				ContentValues cv = new ContentValues();
				cv.put("pid", p.getPid());
				cv.put("userid", userid);
				cv.put("code", String.valueOf(p.getPid()));
				cv.put("name", p.getTitle() == null ? "" : p.getTitle());
				cv.put("description", p.getDesc());
				cv.put("iconurl", p.getImgurl());
				cv.put("iconpath", iconpath);
				db.replace("ecloud_platform", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The account with this pid, null when it is not stored. */
	public Platform getServivce(int pid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery("select _id,pid,name,description,iconurl,iconpath from ecloud_platform where pid=?",
				new String[] { String.valueOf(pid) });
		Platform p = null;
		if (cursor.moveToFirst()) {
			p = readPlatform(cursor);
		}
		cursor.close();
		return p;
	}

	/** The accounts of the user, by name. */
	public List<Platform> getServivceCode(int userid) {
		List<Platform> list = new ArrayList<Platform>();
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery("select _id,pid,name,description,iconurl,iconpath from ecloud_platform where userid=? order by name",
				new String[] { String.valueOf(userid) });
		while (cursor.moveToNext()) {
			list.add(readPlatform(cursor));
		}
		cursor.close();
		return list;
	}

	private Platform readPlatform(Cursor cursor) {
		Platform p = new Platform();
		p.setId(cursor.getInt(0));
		p.setPid(cursor.getInt(1));
		p.setTitle(cursor.getString(2));
		p.setDesc(cursor.getString(3));
		p.setImgurl(cursor.getString(4));
		p.setImgpath(cursor.getString(5));
		return p;
	}

	/** The name of the account, "" when it is not stored. */
	public String getTitleByID(int pid) {
		String name = "";
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery("select name from ecloud_platform where pid=?",
				new String[] { String.valueOf(pid) });
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name == null ? "" : name;
	}

	/** The description of the account, "" when it has none. */
	public String getServiceCodeDesc(int userid, int pid) {
		String desc = "";
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery("select description from ecloud_platform where userid=? and pid=?",
				new String[] { String.valueOf(userid), String.valueOf(pid) });
		if (cursor.moveToFirst()) {
			desc = cursor.getString(0);
		}
		cursor.close();
		return desc == null ? "" : desc;
	}

	/** Records where the account's logo (row _id) was saved. */
	public void updateServiceLogo(String path, int id) {
		ContentValues cv = new ContentValues();
		cv.put("iconpath", path);
		helper.getWritableDatabase(DB_PASSWORD).update("ecloud_platform", cv, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Saves a received service-account message as new (newflag 1), with the articles of a news
	 * message, and returns its row id (-1 when it could not be saved).
	 */
	public long savePlatformChat(PlatformMessage message, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		long msgid;
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("userid", userid);
			cv.put("pid", Integer.parseInt(message.getFromuser()));
			cv.put("newflag", 1);
			cv.put("msgtype", message.getMsgType());
			cv.put("chattime", message.getCreatetime());
			cv.put("fromtoflag", 1);
			cv.put("attachsize", message.getArticles().size());
			cv.put("content", message.getContent());
			msgid = db.insert("platform_chat", null, cv);
			if (msgid > 0) {
				for (ChatAttachment a : message.getArticles()) {
					ContentValues av = new ContentValues();
					av.put("msgid", msgid);
					av.put("attachname", a.getAttachname() == null ? "" : a.getAttachname());
					av.put("attachdesc", a.getAttachdesc());
					av.put("attachurl", a.getAttachurl());
					av.put("attachpath", a.getAttachpath());
					av.put("attachlink", a.getAttachlink());
					db.insert("platform_chat_attach", null, av);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		context.getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);
		return msgid;
	}

	/**
	 * Saves a message the user sent to an account (read, newflag 0) and returns its row id (-1 when
	 * it could not be saved).
	 */
	public long saveSendPlatformChat(com.mirero.ecloud.ec.model.PlatformChat chat, int userid) {
		ContentValues cv = new ContentValues();
		cv.put("userid", userid);
		cv.put("pid", chat.getPid());
		cv.put("newflag", 0);
		cv.put("msgtype", chat.getMsgType());
		cv.put("chattime", chat.getChattime());
		cv.put("fromtoflag", chat.getFromToflag());
		cv.put("attachsize", chat.getAttachSize());
		cv.put("content", chat.getContent());
		long msgid = helper.getWritableDatabase(DB_PASSWORD).insert("platform_chat", null, cv);
		context.getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);
		return msgid;
	}

	/** The stored message with row id msgid, with its articles; null when there is none. */
	public com.mirero.ecloud.ec.model.PlatformChat getPlatformChatById(long msgid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery("select _id,pid,content,chattime,fromtoflag,msgtype from platform_chat where _id=?",
				new String[] { String.valueOf(msgid) });
		com.mirero.ecloud.ec.model.PlatformChat chat = null;
		if (cursor.moveToFirst()) {
			chat = readPlatformChat(cursor);
		}
		cursor.close();
		if (chat != null) {
			loadPlatformChatAttach(chat.getId(), chat.getChatAttachs());
		}
		return chat;
	}

	/** The stored messages of one account for the user, oldest first, with their articles. */
	public List<com.mirero.ecloud.ec.model.PlatformChat> getPlatformChat(int pid, int userid) {
		List<com.mirero.ecloud.ec.model.PlatformChat> list = new ArrayList<com.mirero.ecloud.ec.model.PlatformChat>();
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery("select _id,pid,content,chattime,fromtoflag,msgtype from platform_chat where userid=? and pid=? order by chattime,_id",
				new String[] { String.valueOf(userid), String.valueOf(pid) });
		while (cursor.moveToNext()) {
			list.add(readPlatformChat(cursor));
		}
		cursor.close();
		for (com.mirero.ecloud.ec.model.PlatformChat chat : list) {
			loadPlatformChatAttach(chat.getId(), chat.getChatAttachs());
		}
		return list;
	}

	private com.mirero.ecloud.ec.model.PlatformChat readPlatformChat(Cursor cursor) {
		com.mirero.ecloud.ec.model.PlatformChat chat = new com.mirero.ecloud.ec.model.PlatformChat();
		chat.setId(cursor.getInt(0));
		chat.setPid(cursor.getInt(1));
		chat.setContent(cursor.getString(2));
		chat.setChattime(cursor.getInt(3));
		chat.setFromToflag(cursor.getInt(4));
		chat.setMsgType(cursor.getString(5));
		return chat;
	}

	/** Deletes one message (row id) with its articles. */
	public void deletePlatformChat(int id) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.delete("platform_chat_attach", "msgid=?", new String[] { String.valueOf(id) });
		db.delete("platform_chat", "_id=?", new String[] { String.valueOf(id) });
		context.getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);
	}

	/** Adds the articles of message row msgid to attachs, in the order they were saved. */
	public void loadPlatformChatAttach(int msgid, ArrayList<ChatAttachment> attachs) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery("select _id,attachname,attachdesc,attachurl,attachpath,attachlink from platform_chat_attach where msgid=? order by _id",
				new String[] { String.valueOf(msgid) });
		while (cursor.moveToNext()) {
			ChatAttachment a = new ChatAttachment();
			a.setId(cursor.getInt(0));
			a.setAttachname(cursor.getString(1));
			a.setAttachdesc(cursor.getString(2));
			a.setAttachurl(cursor.getString(3));
			a.setAttachpath(cursor.getString(4));
			a.setAttachlink(cursor.getString(5));
			attachs.add(a);
		}
		cursor.close();
	}

	/** Records where the picture of an article (row _id) was saved. */
	public void updatePlatformChatAttach(String path, int id) {
		ContentValues cv = new ContentValues();
		cv.put("attachpath", path);
		helper.getWritableDatabase(DB_PASSWORD).update("platform_chat_attach", cv, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/** Deletes the messages of one account; returns how many were deleted. */
	public long deleteChatRecord(int userid, int pid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.execSQL("delete from platform_chat_attach where msgid in (select _id from platform_chat where userid=? and pid=?)",
				new Object[] { userid, pid });
		long count = db.delete("platform_chat", "userid=? and pid=?",
				new String[] { String.valueOf(userid), String.valueOf(pid) });
		context.getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);
		return count;
	}

	/**
	 * One entry per account that has messages: its name and logo, the last message and the number
	 * of new messages; the account with the newest message first.
	 */
	public ArrayList<PlatformChatList> getPlatformChatList(int userid) {
		ArrayList<PlatformChatList> list = new ArrayList<PlatformChatList>();
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery(
				"select c.pid, max(c.chattime) t, sum(c.newflag) n from platform_chat c where c.userid=? group by c.pid order by t desc",
				new String[] { String.valueOf(userid) });
		while (cursor.moveToNext()) {
			PlatformChatList item = new PlatformChatList();
			int pid = cursor.getInt(0);
			item.setPid(pid);
			item.setChattime(cursor.getInt(1));
			item.setNewscount(cursor.getInt(2));
			Cursor p = db.rawQuery("select name,iconpath from ecloud_platform where userid=? and pid=?",
					new String[] { String.valueOf(userid), String.valueOf(pid) });
			if (p.moveToFirst()) {
				item.setName(p.getString(0));
				item.setIconPath(p.getString(1));
			} else {
				item.setName("");
			}
			p.close();
			Cursor last = db.rawQuery(
					"select _id,msgtype,content from platform_chat where userid=? and pid=? order by chattime desc,_id desc limit 1",
					new String[] { String.valueOf(userid), String.valueOf(pid) });
			if (last.moveToFirst()) {
				String content = last.getString(2);
				// A news message shows the title of its first article.
				if (content == null || content.length() == 0) {
					Cursor a = db.rawQuery("select attachname from platform_chat_attach where msgid=? order by _id limit 1",
							new String[] { String.valueOf(last.getInt(0)) });
					if (a.moveToFirst()) {
						content = a.getString(0);
					}
					a.close();
				}
				item.setContent(content == null ? "" : content);
			}
			last.close();
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/** New messages of all the user's accounts. */
	public int getNewPlatformNews(int userid) {
		return count("select count(*) from platform_chat where userid=? and newflag=1",
				new String[] { String.valueOf(userid) });
	}

	/** New messages of one account. */
	public int getNewPlatformNews(int pid, int userid) {
		return count("select count(*) from platform_chat where userid=? and pid=? and newflag=1",
				new String[] { String.valueOf(userid), String.valueOf(pid) });
	}

	/** Marks all messages of the user's accounts read. */
	public void updateUnReadCount(int userid) {
		ContentValues cv = new ContentValues();
		cv.put("newflag", 0);
		helper.getWritableDatabase(DB_PASSWORD).update("platform_chat", cv, "userid=? and newflag=1",
				new String[] { String.valueOf(userid) });
		context.getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);
	}

	/** Marks the messages of one account read. */
	public void updateUnReadCount(int pid, int userid) {
		ContentValues cv = new ContentValues();
		cv.put("newflag", 0);
		helper.getWritableDatabase(DB_PASSWORD).update("platform_chat", cv, "userid=? and pid=? and newflag=1",
				new String[] { String.valueOf(userid), String.valueOf(pid) });
		context.getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);
	}

	/** Unread messages in the service-account group chats of the user (chats not deleted). */
	public int getPlatGroupUnReadCount(int userid) {
		return count("select sum(newcount) from im_chat where userid=? and group_type=4 and deleted=0 and chattype != -1",
				new String[] { String.valueOf(userid) });
	}

	/** The group chats of one service account (pid: its chat, "g" and the account's id in ten digits), newest first. */
	public List<ChatModel> getPlatformGroup(int userid, String pid) {
		List<ChatModel> list = new ArrayList<ChatModel>();
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery(
				"select chatid from im_chat where userid=? and creatorid=? and group_type=4 and deleted=0 and chattype != -1 order by chattime desc",
				new String[] { String.valueOf(userid), pid.substring(1, 11) });
		ArrayList<String> chatids = new ArrayList<String>();
		while (cursor.moveToNext()) {
			chatids.add(cursor.getString(0));
		}
		cursor.close();
		ChatDAO chatDAO = ChatDAO.getInstance();
		for (String chatid : chatids) {
			ChatModel model = chatDAO.loadChat(userid, chatid);
			if (model != null) {
				list.add(model);
			}
		}
		return list;
	}

	private int count(String sql, String[] args) {
		int n = 0;
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, args);
		if (cursor.moveToFirst()) {
			n = cursor.getInt(0);
		}
		cursor.close();
		return n;
	}
}
