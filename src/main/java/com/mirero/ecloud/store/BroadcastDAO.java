/*
 * Stores and reads broadcast messages (one sender to many receivers) and the replies to them in
 * the app's local database, and tells content observers when the data changes. A broadcast chat
 * row holds the list summary for one chatid and owner (self_id). Each broadcast under it is a
 * content row, and two child tables hang off each broadcast_id: a send queue and per-user reply
 * counters. Writes use the database returned by getWritableDatabase and reads use
 * getReadableDatabase, both opened with DB_PASSWORD. Saving goes through saveBroadcastContent,
 * which updates the chat summary and then inserts the content row.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.data.BroadcastChat;
import com.mirero.ecloud.model.BroadcastChatModel;
import com.mirero.ecloud.model.BroadcastContentModel;
import com.mirero.ecloud.model.BroadcastReply;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method opens the database through the shared helper for each call and closes each cursor
 * it makes before returning.
 */
public class BroadcastDAO {

	// Key of the encrypted database
	private static final String DB_PASSWORD = "DATABASE_PASSWORD_PLACEHOLDER";

	/**
	 * Application context, used to reach the content resolver for change notifications.
	 */
	private Context context;
	/**
	 * Shared database helper; every query in this class goes through it.
	 */
	private DatabaseHelper helper;

	/**
	 * The holder class is loaded only on the first call to getInstance, so the shared instance is
	 * created lazily and the JVM's class initialisation makes that thread-safe.
	 */
	private static class BroadcastDAOHolder {
		private static final BroadcastDAO INSTANCE = new BroadcastDAO();
	}

	public static BroadcastDAO getInstance() {
		return BroadcastDAOHolder.INSTANCE;
	}

	/**
	 * Reads the application object, so the app must already be initialised when this DAO is first
	 * built.
	 */
	public BroadcastDAO() {
		context = ECloudApp.i();
		this.helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Child rows are removed before the content rows, because the broadcast ids are found through
	 * im_broadcast_content and cannot be looked up once those rows are gone.
	 */
	public void deleteBroadcastList(String chatid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);

		Cursor dquery = db.rawQuery("select broadcast_id from im_broadcast_content where chatid = ?", new String[] { chatid });
		while (dquery.moveToNext()) {
			db.execSQL("delete from im_broadcast_send_queue where broadcast_id=?", new String[] { dquery.getString(0) });
			db.execSQL("delete from im_broadcast_reply where broadcast_id=?", new String[] { dquery.getString(0) });
		}
		dquery.close();

		db.execSQL("delete from im_broadcast_content where chatid=?", new String[] { chatid });
		db.execSQL("delete from im_broadcast_chat where chatid=?", new String[] { chatid });

		// Observers of the broadcast chat URI are told to reload, since a whole chat has gone.
		context.getContentResolver().notifyChange(BroadcastChat.CONTENT_URI, null);
	}

	/**
	 * Clears only new_count (the unread replies) for every broadcast in the chat; recive_count
	 * keeps the running total.
	 */
	public void resetUnReadCount(String chatid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);

		Cursor dquery = db.rawQuery("select broadcast_id from im_broadcast_content where chatid = ?", new String[] { chatid });
		while (dquery.moveToNext()) {
			db.execSQL("update im_broadcast_reply set new_count=0 where broadcast_id=?", new String[] { dquery.getString(0) });
		}
		dquery.close();

		context.getContentResolver().notifyChange(BroadcastChat.CONTENT_URI, null);
	}

	/**
	 * Clears the unread count of one replying user on one broadcast, then notifies the URI for
	 * that broadcast id.
	 */
	public void resetUnReadCount(long broadcastId, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);

		db.execSQL("update im_broadcast_reply set new_count=0 where broadcast_id=? and userid=?", new String[] { String.valueOf(broadcastId), String.valueOf(userid) });

		context.getContentResolver().notifyChange(Uri.withAppendedPath(BroadcastChat.CONTENT_URI, String.valueOf(broadcastId)), null);
		// Below Jelly Bean, the change is also pushed through the app's own message content
		// resolver as well as the standard notification.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			ECloudApp.i().getMessageContentResolver().notifyMessageChange(Uri.withAppendedPath(BroadcastChat.CONTENT_URI, String.valueOf(broadcastId)));
		}
	}

	/**
	 * The chat summary is upserted first so the chat list shows this message's content, type and
	 * time. The content row is inserted next. The return value is the new row id from
	 * SQLiteDatabase.insert, or -1 if the insert failed.
	 */
	public long saveBroadcastContent(BroadcastContentModel contentModel) {
		BroadcastChatModel model = new BroadcastChatModel();
		model.setChatid(contentModel.getChatid());
		model.setContent(contentModel.getContent());
		model.setContentType(contentModel.getContentType());
		model.setSendUsers(contentModel.getRecivers());
		// The subject line is built from the receiver count, so the chat list shows how many
		// receivers the broadcast had.
		model.setSubject(String.format("%d位接收者", contentModel.getReciverCount()));
		model.setSendTime(contentModel.getChattime());
		model.setUserid(contentModel.getUserid());
		model.setSendUsers(contentModel.getRecivers());
		creatBroadcastChat(model);

		ContentValues values = new ContentValues();
		values.put("broadcast_id", contentModel.getBroadcast_id());
		values.put("content", contentModel.getContent());
		values.put("chatid", contentModel.getChatid());
		values.put("attachment", contentModel.getAttachment());
		values.put("attachment_name", contentModel.getAttachmentName());
		values.put("attachment_size", contentModel.getAttachmentSize());
		values.put("attachment_url", contentModel.getAttachmentUrl());
		values.put("contenttype", contentModel.getContentType());
		values.put("sendtime", contentModel.getChattime());
		values.put("sendflag", contentModel.getSendFlag());
		values.put("reciver_count", contentModel.getReciverCount());
		values.put("self_id", contentModel.getUserid());

		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		long _id = db.insert("im_broadcast_content", null, values);

		return _id;
	}

	/**
	 * The queue row's _id is set to the caller's c_id, so an entry can later be found or deleted
	 * by that id (see getBroadcastIdFromSendQueue and deleteBroadcastSendQueue).
	 */
	public void saveBroadcastSendQueue(long broadcast_id, long c_id, int self_id, String content) {
		ContentValues values = new ContentValues();
		values.put("_id", c_id);
		values.put("broadcast_id", broadcast_id);
		values.put("content", content);
		values.put("self_id", self_id);
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.insert("im_broadcast_send_queue", null, values);
	}

	/**
	 * Both c_id and broadcast_id must match, so only one queued entry is removed.
	 */
	public void deleteBroadcastSendQueue(long c_id, long broadcast_id) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.delete("im_broadcast_send_queue", "_id=? and broadcast_id=?", new String[] { String.valueOf(c_id), String.valueOf(broadcast_id) });
	}

	/**
	 * Returns the broadcast_id of the first queued row with this _id, or 0 when none exists.
	 */
	public long getBroadcastIdFromSendQueue(long c_id) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select broadcast_id from im_broadcast_send_queue where _id=?", new String[] { String.valueOf(c_id) });
		long broadcast_id = 0;
		if (dquery.moveToNext()) {
			broadcast_id = dquery.getLong(0);
		}
		dquery.close();
		return broadcast_id;
	}

	/**
	 * Returns the number of queued rows for this broadcast and owner, not a row.
	 */
	public int getBroadcastSendQueue(long broadcast_id, int self_id) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select * from im_broadcast_send_queue where broadcast_id=? and self_id=?", new String[] { String.valueOf(broadcast_id), String.valueOf(self_id) });
		int count = dquery.getCount();
		dquery.close();
		return count;
	}

	/**
	 * Collects the content column of each queued row for the broadcast and owner, in the order the
	 * cursor returns them.
	 */
	public ArrayList<String> getBroadcastSendQueueList(long broadcast_id, int self_id) {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select content from im_broadcast_send_queue where broadcast_id=? and self_id=?", new String[] { String.valueOf(broadcast_id), String.valueOf(self_id) });
		while (dquery.moveToNext()) {
			String reciver = getString(dquery, "content");
			list.add(reciver);
		}
		dquery.close();
		return list;
	}

	/**
	 * Sets sendflag on the content row matched by broadcast_id and owner. updateSendStatus does
	 * the same by row _id.
	 */
	public void updateBroadcastStatus(int status, long broadcast_id, int self_id) {
		ContentValues values = new ContentValues();
		values.put("sendflag", status);
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.update("im_broadcast_content", values, "broadcast_id=? and self_id=?", new String[] { String.valueOf(broadcast_id), String.valueOf(self_id) });
	}

	/**
	 * Upserts the chat summary keyed on chatid plus self_id. The existence check and the write are
	 * separate statements.
	 */
	public void creatBroadcastChat(BroadcastChatModel model) {
		boolean exist = existBroadcastChat(model.getChatid(), model.getUserid());

		ContentValues values = new ContentValues();
		values.put("chatid", model.getChatid());
		values.put("content", model.getContent());
		values.put("contenttype", model.getContentType());
		values.put("sendtime", model.getSendTime());
		values.put("subject", model.getSubject());
		values.put("self_id", model.getUserid());
		values.put("reciver", model.getSendUsers());
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);

		if (exist) {
			db.update("im_broadcast_chat", values, " chatid = ? and self_id = ?", new String[] { model.getChatid(), String.valueOf(model.getUserid()) });
		} else {
			db.insert("im_broadcast_chat", null, values);
		}
	}

	/**
	 * Keeps one counter row per broadcast and replying user. For an existing row with recive_count
	 * 3 and new_count 1, a reply makes them 4 and 2. A first reply inserts 1 and 1. recive_time
	 * always takes the latest sendTime.
	 */
	public void saveBroadcastReplyRecord(long broadcast_id, int userid, int sendTime) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select recive_count,new_count from im_broadcast_reply where broadcast_id=? and userid=?", new String[] { String.valueOf(broadcast_id),
				String.valueOf(userid) });

		if (dquery.moveToNext()) {
			int count = dquery.getInt(0);
			int newCount = dquery.getInt(1);
			ContentValues values = new ContentValues();
			values.put("recive_count", count + 1);
			values.put("new_count", newCount + 1);
			values.put("recive_time", sendTime);
			db.update("im_broadcast_reply", values, "broadcast_id=? and userid=?",
					new String[] { String.valueOf(broadcast_id), String.valueOf(userid) });
		} else {
			ContentValues values = new ContentValues();
			values.put("recive_count", 1);
			values.put("new_count", 1);
			values.put("broadcast_id", broadcast_id);
			values.put("userid", userid);
			values.put("recive_time", sendTime);
			db.insert("im_broadcast_reply", null, values);
		}
		dquery.close();
	}

	/**
	 * 获取未读广播消息
	 */
	public int getBroadcastReplyCount(int self_id) {
		// The join to im_broadcast_content is what limits the sum to broadcasts whose content row
		// belongs to self_id.
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db
				.rawQuery(
						"select sum(new_count) as new_count from im_broadcast_reply a,im_broadcast_content b where a.broadcast_id=b.broadcast_id and self_id=?",
						new String[] { String.valueOf(self_id) });
		// The count stays 0 if the cursor has no row.
		int count = 0;
		if (dquery.moveToNext()) {
			count = dquery.getInt(0);
		}
		dquery.close();
		return count;
	}

	/**
	 * Same sum as above, limited to one chat's broadcasts instead of one owner.
	 */
	public int getBroadcastReplyCount(String chatid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select sum(new_count) as new_count from im_broadcast_reply a,im_broadcast_content b where chatid = ? and a.broadcast_id=b.broadcast_id", new String[] { chatid });
		int count = 0;
		if (dquery.moveToNext()) {
			count = dquery.getInt(0);
		}
		dquery.close();
		return count;
	}

	/**
	 * saveBroadcastReplyRecord keeps at most one row per broadcast and user, so this row count is
	 * the number of users who replied.
	 */
	public int getBroadcastReplyUser(long broadcast_id) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select * from im_broadcast_reply where broadcast_id=?", new String[] { String.valueOf(broadcast_id) });
		int count = dquery.getCount();
		dquery.close();
		return count;
	}

	/**
	 * Total unread replies for one broadcast, summed over all its replying users.
	 */
	public int getNewBroadcastReply(long broadcast_id) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select sum(new_count) as new_count from im_broadcast_reply where broadcast_id=?", new String[] { String.valueOf(broadcast_id) });
		int count = 0;
		if (dquery.moveToNext()) {
			count = dquery.getInt(0);
		}
		dquery.close();
		return count;
	}

	/**
	 * Inner join with im_user, so a reply from a user missing in im_user is left out. The map is
	 * keyed by userid.
	 */
	public HashMap<Integer, BroadcastReply> getBroadcastReplyList(long broadcast_id) {
		HashMap<Integer, BroadcastReply> list = new HashMap<Integer, BroadcastReply>();
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db
				.rawQuery(
						"select userid,recive_time,recive_count,new_count,username,sex,localalbum,album from im_broadcast_reply ,im_user where broadcast_id=? and user_id = userid",
						new String[] { String.valueOf(broadcast_id) });
		while (dquery.moveToNext()) {
			BroadcastReply reply = new BroadcastReply();
			int userid = getInt(dquery, "userid");
			int repyTime = getInt(dquery, "recive_time");
			int count = getInt(dquery, "recive_count");
			int newCount = getInt(dquery, "new_count");
			String username = getString(dquery, "username");
			int sex = getInt(dquery, "sex");
			String localAlbum = getString(dquery, "localalbum");
			String album = getString(dquery, "album");
			reply.setUserid(userid);
			reply.setReplytime(repyTime);
			reply.setReplyTotalCount(count);
			reply.setReplyNewCount(newCount);
			reply.setSex(sex);
			reply.setLocalalbum(localAlbum);
			reply.setAlbum(album);
			reply.setUsername(username);
			list.put(userid, reply);
		}
		dquery.close();
		return list;
	}

	/**
	 * Builds entries for every user in the department with profile fields only; the reply time and
	 * counts are not set here.
	 */
	public HashMap<Integer, BroadcastReply> getUserBroadcastReply(int deptid) {
		HashMap<Integer, BroadcastReply> list = new HashMap<Integer, BroadcastReply>();
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db
				.rawQuery(
						"select a.user_id,username,sex,localalbum,album from im_user a,im_dept_user b where a.user_id = b.user_id and deptid=?",
						new String[] { String.valueOf(deptid) });
		while (dquery.moveToNext()) {
			BroadcastReply reply = new BroadcastReply();
			int userid = getInt(dquery, "user_id");
			String username = getString(dquery, "username");
			int sex = getInt(dquery, "sex");
			String localAlbum = getString(dquery, "localalbum");
			String album = getString(dquery, "album");
			reply.setUserid(userid);
			reply.setSex(sex);
			reply.setLocalalbum(localAlbum);
			reply.setAlbum(album);
			reply.setUsername(username);
			list.put(userid, reply);
		}
		dquery.close();
		return list;
	}

	/**
	 * Fills the caller's map with userid to unread count for the broadcast and overwrites any
	 * entry already under the same userid. It returns nothing.
	 */
	public void getBroadcastUserReplyCount(long broadcast_id, HashMap<Integer, Integer> list) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select userid,new_count from im_broadcast_reply where broadcast_id=?", new String[] { String.valueOf(broadcast_id) });
		while (dquery.moveToNext()) {
			int userid = getInt(dquery, "userid");
			int count = getInt(dquery, "new_count");
			list.put(userid, count);
		}
		dquery.close();
	}

	/**
	 * True when a summary row exists for this chatid and owner; creatBroadcastChat uses this to
	 * choose update or insert.
	 */
	public boolean existBroadcastChat(String chatid, int user_id) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select * from im_broadcast_chat where chatid = ? and self_id = ?", new String[] { chatid, String.valueOf(user_id) });
		int count = dquery.getCount();
		dquery.close();
		return count > 0 ? true : false;
	}

	/**
	 * Matches on broadcast_id only, whoever the owner is.
	 */
	public boolean existBroadcast(long broadcast_id) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select * from im_broadcast_content where broadcast_id = ?", new String[] { String.valueOf(broadcast_id) });
		int count = dquery.getCount();
		dquery.close();
		return count > 0 ? true : false;
	}

	/**
	 * Returns the chat's broadcasts for one owner, oldest first. Each row runs one more query for
	 * its reply-user count.
	 */
	public ArrayList<BroadcastContentModel> getBroadcastContentList(String chatid, int user_id) {
		ArrayList<BroadcastContentModel> list = new ArrayList<BroadcastContentModel>();
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select * from im_broadcast_content where chatid = ? and self_id = ? order by sendtime asc", new String[] { chatid, String.valueOf(user_id) });
		while (dquery.moveToNext()) {
			BroadcastContentModel model = new BroadcastContentModel();
			model.set_id(getInt(dquery, "_id"));
			model.setContent(getString(dquery, "content"));
			int sendtime = getInt(dquery, "sendtime");
			model.setChattime(sendtime);
			model.setAttachment(getString(dquery, "attachment"));
			model.setAttachmentName(getString(dquery, "attachment_name"));
			model.setAttachmentSize(getInt(dquery, "attachment_size"));
			model.setAttachmentUrl(getString(dquery, "attachment_url"));
			model.setBroadcast_id(getString(dquery, "broadcast_id"));
			model.setContentType(getInt(dquery, "contenttype"));
			model.setReciverCount(getInt(dquery, "reciver_count"));
			int status = getInt(dquery, "sendflag");
			// A message still sending after a minute is treated as failed
			if (status == 1) {
				// Estimates the server's current time in milliseconds as the last known server
				// time plus the time elapsed on the device since then. It then subtracts the send
				// time. Example: server time 1000 s, 30 s elapsed since, sendtime 950 s gives
				// 1,000,000 + 30,000 − 950,000 = 80,000 ms.
				long time = ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) - sendtime * 1000L;
				// 80,000 ms is over 60,000, so that row reports status 2. The change is only on
				// the returned model and the stored sendflag stays 1.
				if (time > 60 * 1000) {
					status = 2;
				}
			}
			model.setSendFlag(status);
			model.setChatid(getString(dquery, "chatid"));
			// broadcast_id is read again as a long for the reply count, while the model keeps it
			// as a string.
			model.setReplyCount(getBroadcastReplyUser(getLong(dquery, "broadcast_id")));

			list.add(model);
		}
		dquery.close();
		return list;
	}

	/**
	 * Looks up one content row by _id and returns null when none matches. Unlike
	 * getBroadcastContentList, the stored sendflag is returned without the timeout check.
	 */
	public BroadcastContentModel getBroadcastContent(int _id) {
		BroadcastContentModel model = null;
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select * from im_broadcast_content where _id=?", new String[] { String.valueOf(_id) });
		if (dquery.moveToNext()) {
			model = new BroadcastContentModel();
			model.set_id(getInt(dquery, "_id"));
			model.setContent(getString(dquery, "content"));
			model.setChattime(getInt(dquery, "sendtime"));
			model.setAttachment(getString(dquery, "attachment"));
			model.setAttachmentName(getString(dquery, "attachment_name"));
			model.setAttachmentSize(getInt(dquery, "attachment_size"));
			model.setAttachmentUrl(getString(dquery, "attachment_url"));
			model.setBroadcast_id(getString(dquery, "broadcast_id"));
			model.setContentType(getInt(dquery, "contenttype"));
			model.setReciverCount(getInt(dquery, "reciver_count"));
			model.setSendFlag(getInt(dquery, "sendflag"));
			model.setChatid(getString(dquery, "chatid"));
		}
		dquery.close();
		return model;
	}

	/**
	 * Appends to the caller's list without clearing it, newest chat first. Each chat's reply count
	 * is the sum of unread replies across all its broadcasts.
	 */
	public void loadBroadcastChat(int user_id, ArrayList<BroadcastChatModel> list) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select * from im_broadcast_chat where self_id = ? order by sendtime desc", new String[] { String.valueOf(user_id) });
		while (dquery.moveToNext()) {
			BroadcastChatModel model = new BroadcastChatModel();
			model.set_id(getInt(dquery, "_id"));
			model.setChatid(getString(dquery, "chatid"));
			model.setContent(getString(dquery, "content"));
			model.setContentType(getInt(dquery, "contenttype"));
			model.setSendTime(getInt(dquery, "sendtime"));
			model.setSubject(getString(dquery, "subject"));
			model.setSendUsers(getString(dquery, "reciver"));
			model.setReplyCount(getBroadcastReplyCount(getString(dquery, "chatid")));

			list.add(model);
		}
		dquery.close();
	}

	/**
	 * Matches on chatid alone and returns the receiver string of the first row, or an empty string
	 * when there is none.
	 */
	public String getBroadcastReciver(String chatid) {
		String reciver = "";
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor dquery = db.rawQuery("select reciver from im_broadcast_chat where chatid = ?", new String[] { chatid });
		if (dquery.moveToNext()) {
			reciver = getString(dquery, "reciver");
		}
		dquery.close();
		return reciver;
	}

	/**
	 * Updates only the attachment URL of the content row with this _id.
	 */
	public void updateAttachmentUrl(int _id, String url) {
		ContentValues values = new ContentValues();
		values.put("attachment_url", url);
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.update("im_broadcast_content", values, "_id = ?", new String[] { String.valueOf(_id) });
	}

	/**
	 * Overwrites the stored send time, which the timeout check in getBroadcastContentList measures
	 * from.
	 */
	public void updateSendTime(int _id, int sendTime) {
		ContentValues values = new ContentValues();
		values.put("sendtime", sendTime);
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.update("im_broadcast_content", values, "_id = ?", new String[] { String.valueOf(_id) });
	}

	/**
	 * The id comes in as a string and is bound as given.
	 */
	public void updateSendStatus(String _id, int status) {
		ContentValues values = new ContentValues();
		values.put("sendflag", status);
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.update("im_broadcast_content", values, "_id = ?", new String[] { _id });
	}

	/**
	 * getColumnIndex returns -1 for a column not in the result, so column names passed here must
	 * match the query's select list.
	 */
	public String getString(Cursor dquery, String columnName) {
		return dquery.getString(dquery.getColumnIndex(columnName));
	}

	/**
	 * Same column lookup as getString, reading the value as an int.
	 */
	public int getInt(Cursor dquery, String columnName) {
		return dquery.getInt(dquery.getColumnIndex(columnName));
	}

	/**
	 * Same lookup, reading a long; used where broadcast_id must be numeric.
	 */
	public long getLong(Cursor dquery, String columnName) {
		return dquery.getLong(dquery.getColumnIndex(columnName));
	}

}
