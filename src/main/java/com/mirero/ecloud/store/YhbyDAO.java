/*
 * Reads and writes per-message reader rows in chat_reader, plus the msg_type of im_chat and the
 * readtime of im_chat_content, through one shared DatabaseHelper opened with DB_KEY.
 * saveYhbyMember seeds one unread row per chat member for a message, updateReadFlag later marks
 * one member's row read, and getReadMember, getAllYhbyMember and getYhbyMemberByReadCount read
 * those rows back. updateReadTime writes readtime only while getYhbyReadTime still returns 0, so
 * the first recorded time is kept. Each query closes its cursor before it returns.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;

import java.util.ArrayList;

public class YhbyDAO {

	// 数据库密钥
	private static final String DB_KEY = "YOUR_DB_KEY";

	private DatabaseHelper helper;
	private Context context;

	/**
	 * The holder class is initialized by the JVM on the first getInstance call, which builds
	 * INSTANCE once; the constructor stays public, so other instances can still be made.
	 */
	private static class YhbyDAOHolder {
		private final static YhbyDAO INSTANCE = new YhbyDAO();
	}

	/**
	 * ECloudApp.i() is used both to open the DatabaseHelper and to load the fallback name string
	 * in getReadMember.
	 */
	public YhbyDAO() {
		context = ECloudApp.i();
		helper = DatabaseHelper.getInstance(context);
	}

	public static YhbyDAO getInstance() {
		return YhbyDAOHolder.INSTANCE;
	}

	/**
	 * Returns -1 when neither im_chat_member nor the group member join has a row for chatid, and 0
	 * otherwise. A userid that already has a chat_reader row for msg_id is left alone, so a
	 * repeated call for the same message inserts nothing new.
	 */
	public int saveYhbyMember(String chatid, int loginUserid, String msg_id) {
		Cursor cursor = helper
				.getReadableDatabase(DB_KEY)
				.rawQuery(
						"select * from im_chat_member where chatid = ?",
						new String[] { chatid });

		ContentValues values = new ContentValues();
		// 没有找到群成员
		if (cursor.getCount() == 0) {
			// The empty first cursor is closed before it is replaced by a query that treats chatid
			// as a group id. The loop below reads userid and username by name from whichever
			// cursor is active, so both queries must return those columns.
			cursor.close();
			// 查询所有的群成员 + 部门编号
			cursor = helper
					.getReadableDatabase(DB_KEY)
					.rawQuery(
							"select a.userid,b.username,b.sex,b.localalbum,b.album,c.rank_id,b.username_en,b.usercode from im_fgroup_member as a , im_user as b ,im_dept_user as c  where a.userid=b.user_id and a.userid=c.user_id and a.groupid=? group by a.userid order by rank_id desc,pinyin",
							new String[] { chatid });
		}

		// Reached with either cursor; an empty result here means neither table listed any member.
		if (cursor.getCount() == 0) {
			cursor.close();
			return -1;
		}

		while (cursor.moveToNext()) {
			// values is reused for every row, so it is cleared first and no field from the
			// previous member reaches the next insert.
			values.clear();
			int userid = getInt(cursor, "userid");
			// 登录用户直接跳过
			if (userid == loginUserid) {
				continue;
			}
			String username = getString(cursor, "username");

			values.put("msg_id", msg_id);
			values.put("userid", userid);
			values.put("username", username);
			// Every new row starts unread with read_flag 0; updateReadFlag later sets it to 1.
			values.put("read_flag", 0);
			Cursor readerCursor = helper.getReadableDatabase(DB_KEY).rawQuery(
					"select * from chat_reader where userid=? and msg_id=?",
					new String[] { String.valueOf(userid), msg_id });
			// Insert only when this userid and msg_id pair has no row yet. For example, a second
			// call for a message with 3 members finds all 3 rows and inserts 0.
			if (readerCursor.getCount() == 0) {
				helper.getWritableDatabase(DB_KEY).insert("chat_reader", null,
						values);
			}
			readerCursor.close();
		}

		cursor.close();
		return 0;
	}

	/** 更新已读标记 */
	public void updateReadFlag(String msg_id, int userid, int read_time) {
		// If no chat_reader row matches msg_id and userid, the update changes nothing and no row
		// is created.
		ContentValues values = new ContentValues();
		values.put("read_flag", 1);
		values.put("read_time", read_time);
		helper.getWritableDatabase(DB_KEY).update("chat_reader", values,
				"msg_id = ? and userid = ?",
				new String[] { msg_id, String.valueOf(userid) });

	}

	/** 修改阅后即焚消息的已读时间 */
	public void updateReadTime(String msg_id, int userid, int time) {
		// Once readtime is non-zero, later calls leave it unchanged. When no row matches,
		// getYhbyReadTime returns 0, but the update then matches nothing either.
		if (getYhbyReadTime(msg_id, userid) == 0) {
			ContentValues values = new ContentValues();
			values.put("readtime", time);
			helper.getWritableDatabase(DB_KEY).update("im_chat_content",
					values, "msg_id = ? and userid = ?",
					new String[] { msg_id, String.valueOf(userid) });
		}
	}

	// 更新阅后即焚状态
	public void updateYhbyStatus(String chatid, int userid, int status) {
		ContentValues values = new ContentValues();
		// The status goes into msg_type, the same column that getChatMsgType reads back.
		values.put("msg_type", status);
		helper.getWritableDatabase(DB_KEY).update("im_chat", values,
				"chatid=? and userid=?", new String[] { chatid,
						String.valueOf(userid) });
	}

	// 获取会话的消息类型
	public int getChatMsgType(String chatid, int userid) {
		// Stays 0 when no im_chat row matches chatid and userid.
		int type = 0;
		Cursor cursor = helper
				.getReadableDatabase(DB_KEY)
				.rawQuery(
						"select msg_type from im_chat where chatid=? and userid=?",
						new String[] { chatid, String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			type = cursor.getInt(0);
		}
		cursor.close();
		return type;
	}

	/** 查看最新一条消息的回执标记 */
	public int getChatReceipt(String chatid, int userid) {
		int receipt = 0;
		Cursor cursor = helper
				.getReadableDatabase(DB_KEY)
				.rawQuery(
						"select * from im_chat_content where chatid=? and userid=? order by chattime desc",
						new String[] { chatid, String.valueOf(userid) });
		// Rows are ordered by chattime descending, so only the newest row's receipt is read; with
		// no rows the result stays 0.
		while (cursor.moveToNext()) {
			receipt = getInt(cursor, "receipt");
			break;
		}
		cursor.close();
		return receipt;
	}

	/** 查询已读 or 未读列表 */
	public ArrayList<ChatMemberModel> getReadMember(String msg_id,
			int read_flag) {
		ArrayList<ChatMemberModel> arr = new ArrayList<ChatMemberModel>();
		// The left join keeps chat_reader rows whose userid has no im_user row. Their user columns
		// come back null, and the empty-name check below covers the name.
		Cursor cursor = helper
				.getReadableDatabase(DB_KEY)
				.rawQuery(
						"select a.userid,read_time,b.username,sex,localalbum,album from chat_reader a left join im_user b on userid=user_id where msg_id=? and read_flag = ? order by pinyin",
						new String[] { msg_id, String.valueOf(read_flag) });

		while (cursor.moveToNext()) {
			ChatMemberModel model = new ChatMemberModel();
			model.setUserid(getInt(cursor, "userid"));
			// username
			String username = null;
			username = getString(cursor, "username");
			// A null or empty username, such as one from an unmatched join, is replaced by the
			// R.string.unkown resource.
			if (TextUtils.isEmpty(username)) {
				username = context.getResources().getString(
						R.string.unkown);
			}
			model.setUsername(username);
			// sex
			model.setSex(getInt(cursor, "sex"));
			// localalbum
			model.setLocalAlbum(getString(cursor, "localalbum"));
			// album
			model.setAlbum(getString(cursor, "album"));
			// 阅读时间
			model.setTime(getInt(cursor, "read_time"));
			arr.add(model);
		}
		cursor.close();
		return arr;
	}

	/** 查询指定消息阅后即焚人数 */
	public int getAllYhbyMember(String msg_id) {
		Cursor cursor = helper.getReadableDatabase(DB_KEY).rawQuery(
				"select * from chat_reader where msg_id = ?", new String[] {
					msg_id });
		// Counts every reader row for msg_id whatever its read_flag. getYhbyMemberByReadCount
		// returns the same kind of count limited to one flag value.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** 查询指定消息已读 */
	public int getYhbyMemberByReadCount(String msg_id, int read_flag) {
		Cursor cursor = helper
				.getReadableDatabase(DB_KEY)
				.rawQuery(
						"select * from chat_reader where msg_id = ? and read_flag = ?",
						new String[] { msg_id, String.valueOf(read_flag) });
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	// 查询消息时间
	public int getYhbyReadTime(String msg_id, int userid) {
		// Reads readtime from the first matching im_chat_content row, or returns 0 when none
		// matches; updateReadTime treats 0 as not yet set.
		int time = 0;
		Cursor cursor = helper
				.getReadableDatabase(DB_KEY)
				.rawQuery(
						"select readtime from im_chat_content where msg_id=? and userid=?",
						new String[] { msg_id, String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			time = cursor.getInt(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * getColumnIndex returns -1 for a column the cursor does not hold, so a query must select
	 * every column that its caller reads by name.
	 */
	public String getString(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return cursor.getString(index);
	}

	public int getInt(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return cursor.getInt(index);
	}

	public long getLong(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return cursor.getLong(index);
	}
}
