package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.im.data.ChatContent;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.UserShortInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Data access for chat messages in im_chat_content, chat summaries in im_chat, and saved items in
 * im_chat_collection. Only updateSendStatus, refresh and the read-flag methods notify observers;
 * other writes need a notifyChange from the caller if a UI must refresh.
 */
public final class ChatDAO {

	private Context context = ECloudApp.i();

	private DatabaseHelper helper = DatabaseHelper.getInstance(context);

	/**
	 * 保存广播回复消息及其附加图片
	 * 
	 * @param chatContent
	 */

	public void saveBroadcastReply(ChatContentModel chatContent) {
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		HashMap<String, String> images = chatContent.getImages();
		// An empty or null image map skips this block, so only the reply row below is written.
		// When images exist, they are inserted before the reply row and so get lower _id values.
		if (images != null && images.size() > 0) {// 保存附加图片
			Set<String> keys = images.keySet();

			for (String key : keys) {
				String value = images.get(key);
				ContentValues values = new ContentValues();
				values.put("chatid", chatContent.getChatid());
				// Image rows take the reply's msgid divided by 10, so they do not collide with the
				// reply row. For example, msgid 123456 gives 12345. Every image from one reply
				// gets the same msg_id.
				values.put("msg_id",
						chatContent.getMsgid() / 10);// msgid
				values.put("userid", chatContent.getUserid());
				values.put("content", "");
				values.put("contenttype", 1);
				values.put("attachment",
						chatContent.getAttachment());
				values.put("attachment_name", value);
				// The image value must hold at least 6 characters, or substring throws
				// StringIndexOutOfBoundsException and that image row and every row after it are
				// never written. A null value throws before the insert.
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
		
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		
		// 如果已经存在这条转发则不再转发(msg_type为2的记录不计)
		String sql = "select * from im_chat_content where chatid=? "
				+ "and yhwy_src_msg_id=? and msg_type !=2";
		String[] selectionArgs = new String[] { String.valueOf(chatid),
				String.valueOf(broadcastid) };
		Cursor cursor = db.rawQuery(sql, selectionArgs);		
		int count = cursor.getCount();
		cursor.close();		
		if (count > 0) {
			return;
		}
		
		long broadcastKeyid = broadcastid;
		
		SQLiteDatabase readDb = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");
		sql = "select * from im_broadcast_content" + " where broadcast_id = ? ";

		selectionArgs = new String[] { String.valueOf(broadcastid) };

		cursor = readDb.rawQuery(sql, selectionArgs);

		// Only the first matching broadcast row is copied. If the broadcast id is missing, nothing
		// is inserted.
		if (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("chatid", chatid);
			// The msg_id is built from the current time plus the broadcast id. For example,
			// 1700000000000 + 42 gives 1700000000042. Two forwards of the same broadcast in the
			// same millisecond would get equal ids.
			values.put("msg_id", System.currentTimeMillis()
					+ broadcastid);// msgid
			values.put("userid", selfid);
			values.put("content",
					getString(cursor, "content"));
			values.put("contenttype",
					getInt(cursor, "contenttype"));
			values.put("chattime",
					getInt(cursor, "sendtime"));
			// The forwarded copy is stored as already read, so it adds no unread count.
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
			
			
			// msg_type 0 makes this row count in the duplicate check above on later calls.
			values.put("msg_type", 0);
			values.put("yhwy_src_msg_id", broadcastKeyid);// 原始广播id
			db.insert("im_chat_content", null, values);
		}
		cursor.close();
	}

	// 保存通知消息
	public int saveChatNotice(String chatid, String contentStr, int selfid,
			int chattime) {
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		int aid = 0;

		ContentValues values = new ContentValues();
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
		// insert returns the new row id, or -1 on failure. The value is narrowed to int for the
		// caller.
		aid = (int) db.insert("im_chat_content", null, values);

		// The chat summary is only updated, never created. If im_chat has no row for this chat and
		// user, the notice exists only in the content table. deleted=0 brings back a chat that was
		// hidden.
		values = new ContentValues();
		// The summary uses type 0 while the stored notice row uses 100.
		values.put("contenttype", 0);
		values.put("content", contentStr);
		values.put("chattime", chattime);
		values.put("deleted", 0);

		db.update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(selfid) });

		return aid;
	}

	/**
	 * 保存撤回通知消息
	 */

	public int saveRevokeNotice(String chatid, String contentStr, int selfid,
			int chattime, long revokeid) {
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		int aid = 0;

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
		aid = (int) db.insert("im_chat_content", null, values);
		// The summary is marked with type 50 and keeps the revoked message id in yhwy_src_msg_id.
		values = new ContentValues();
		values.put("contenttype", 50);
		values.put("content", contentStr);
		values.put("chattime", chattime);
		values.put("yhwy_src_msg_id", revokeid);
		values.put("deleted", 0);
		db.update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(selfid) });

		return aid;
	}

	public void updateSendStatus(String chatContentId, int sendflag) {
		System.out.println("发送状态:"+sendflag);
		ContentValues values = new ContentValues();
		values.put("sendflag", sendflag);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { chatContentId });
		// A failed notification is printed and swallowed, so the send-status update stays written.
		try {
			context.getContentResolver().notifyChange(
					ChatContent.ChatContents.CONTENT_URI, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateSendTime(int chatContentId, int chattime) {
		ContentValues values = new ContentValues();
		values.put("chattime", chattime);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		db.update("im_chat_content", values, "_id = ?",
				new String[] { String.valueOf(chatContentId) });
	}

	public void updateMsgType(int chatContentId, int msgtype) {
		ContentValues values = new ContentValues();
		values.put("msg_type", msgtype);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		db.update("im_chat_content", values, "_id = ?",
				new String[] { String.valueOf(chatContentId) });
	}

	public void updateContent(String chatContentId, String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		// This matches on msg_id, not _id, so every row sharing that msg_id gets the new content.
		db.update("im_chat_content", values, "msg_id = ?",
				new String[] { chatContentId });

	}

	public void refresh() {
		try {
			context.getContentResolver().notifyChange(
					Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateGroupName(String chatId, String subject) {

		ContentValues values = new ContentValues();

		values.put("subject", subject);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat", values, "chatid = ?",
				new String[] { chatId });
	}

	public void updateReceiptFlag(String id, int receiptFlag) {
		ContentValues values = new ContentValues();
		values.put("receipt", receiptFlag);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { id });
	}

	public void updateYhbyReadTag(String msg_id, int tag) {
		ContentValues values = new ContentValues();
		values.put("yhby_read_tag", tag);

		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		// This also matches on msg_id, so all rows with that id change.
		db.update("im_chat_content", values, "msg_id = ?",
				new String[] { msg_id });
	}

	/**
	 * 变更为已读聊天
	 * 
	 * @param chatid
	 */
	public void updateMessageRead(String chatid, int selfid) {
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		ContentValues values = new ContentValues();
		values.put("readflag", 1);

		// Only unread rows belonging to this owner are touched. After that, the chat's unread
		// counter is reset to 0 regardless.
		db.update("im_chat_content", values,
				"chatid = ?  and ownerid=? and readflag=0", new String[] { chatid,
						String.valueOf(selfid) });

		values.clear();
		values.put("newcount", 0);
		db.update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(selfid) });

		context.getContentResolver().notifyChange(
				Uri.withAppendedPath(Chat.CONTENT_URI, "read/" + chatid), null);

		// Before Jelly Bean, the app's own message resolver is notified as well, with the same
		// read/ URI.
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

	public void updateMessageRead(String chatid, int selfid, int chattime) {
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		ContentValues values = new ContentValues();
		values.put("readflag", 1);

		// Only unread messages at or before chattime are marked, so messages that arrived later
		// stay unread. count is the number of rows changed.
		int count = db.update("im_chat_content", values,
				"chatid = ?  and ownerid=? and readflag=0 and chattime<=?",
				new String[] { chatid, String.valueOf(selfid),
						String.valueOf(chattime) });

		// When no row changed, the counter and observers are left alone.
		if (count > 0) {
			int cnt = getNewMessageCount(chatid, selfid);

			// The counter is reduced by the rows just marked read and never goes below 0. For
			// example, a stored 5 with 3 marked gives 2, and a stored 5 with 7 marked gives 0.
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

		// Everything is read, so the base chat URI is notified instead of one read/ URI per chat.
		// No pre-Jelly Bean notification is sent here.
		context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);

	}

	public void updateAttachment(String id, String attachment, int isthumbnail) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("isthumbnail", isthumbnail);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { id });
	}

	public void updateAttachmentByUrl(String attachmentUrl, String attachment,
			int isthumbnail) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("isthumbnail", isthumbnail);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		// Every row with this URL gets the attachment, so one downloaded file can serve several
		// messages.
		db.update("im_chat_content", values,
				"attachment_url = ?",
				new String[] { attachmentUrl });
	}
	
	public void updateFilePath(String msgid, String filePath, int isthumbnail) {
		ContentValues values = new ContentValues();
		values.put("filepath", filePath);
		values.put("isthumbnail", isthumbnail);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_collection", values, "msg_id = ?",
				new String[] { msgid });
	}

	public void updateLongContentAttachment(String id, String attachment,
			String content) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("content", content);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { id });
	}
	
	public void updateLongContentFilePath(String id, String filePath,
			String content) {
		ContentValues values = new ContentValues();
		values.put("filepath", filePath);
		// The collection table stores text in a column named message, not content.
		values.put("message", content);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_collection", values, "msg_id = ?",
				new String[] { id });
	}

	public void updateAttachmentUrl(int id, String longcontent_url) {
		ContentValues values = new ContentValues();
		values.put("attachment_url", longcontent_url);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { String.valueOf(id) });
	}

	public void updateListenFlag(int chatContentId) {
		ContentValues values = new ContentValues();
		values.put("listenflag", 1);
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");

		db.update("im_chat_content", values, "_id = ?",
				new String[] { String.valueOf(chatContentId) });
	}

	public String getAttachment(String id) {
		// This returns null when the row is missing or the attachment is null.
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
		// This rewrites the stored directory segment to /CTX/ so the path points at the current
		// folder. The same rewrite is applied wherever an attachment is read below.
		return attachment != null ? attachment.replace("/csair_ecloud/",
				"/CTX/") : attachment;
	}

	public void loadChatContent(int page_size, int page, String chatid,
			List<ChatContentModel> chatcontents, int selfid) {
		int offset;
		// Pages start at 0. For example, page 2 with page_size 20 gives offset 40, which returns
		// rows 41 to 60 counted from the newest.
		offset = page * page_size;

		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");
		// _id breaks ties between messages with the same chattime, so paging stays stable and no
		// row is repeated or skipped.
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

			UserShortInfo user = dao.getUserShortInfo(chatContent.getUserid());

			// An unknown sender gets the placeholder name and sex 1.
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

	public ChatContentModel getChatContentModel(int chatcontentid) {
		ChatContentModel chatContent = null;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");

		String selection = "_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(chatcontentid) };
		Cursor cursor = db.query("im_chat_content", null, selection,
				selectionArgs, null, null, null);
		// This returns null when no row has this _id.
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

	public ChatContentModel getChatContentModelNextImage(int chatcontentid,
			String chatId, int selfId, boolean isright) {
		String sql;

		// isright walks to higher _id values and otherwise to lower ones. Order follows _id, not
		// chattime. Only contenttype 1 rows are considered, the type used for the attached images
		// above.
		if (isright) {
			sql = "select * from im_chat_content where _id > ? and chatid = ? and ownerid = ? and contenttype = 1 order by _id asc";
		} else {
			sql = "select * from im_chat_content where _id < ? and chatid = ? and ownerid = ? and contenttype = 1 order by _id desc";
		}
		String[] selectionArgs = new String[] { String.valueOf(chatcontentid),
				chatId, String.valueOf(selfId) };
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_PASSWORD");
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// This never returns null. With no neighbouring image, the caller gets an empty model
		// whose fields keep their defaults.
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

}
