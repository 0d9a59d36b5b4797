package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Data access for chats, chat members, group members, hide preferences and broadcasts. Each call
 * takes its database from the shared DatabaseHelper.
 */
public final class ChatDAO {

	private Context context = ECloudApp.i();
	/**
	 * The projection used by loadChatMemberId.
	 */
	private String[] ChatMembercolumns = new String[] { "_id", "chatid", "userid", "username" };
	/**
	 * Caches the chatids that existChat has found.
	 */
	private HashSet<String> chats = new HashSet<String>();
	private DatabaseHelper helper = DatabaseHelper.getInstance(context);
	/**
	 * This formatter is static and shared. SimpleDateFormat is not thread-safe, so concurrent
	 * calls to getFristDate must not overlap. It formats in the device's default time zone.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("M月d日  HH:mm");

	
	public void removeWXSubGroup(String chatid, int iUserID) {
		SQLiteDatabase DB = helper.getWritableDatabase("DB_PASSWORD");
		// The characters at indexes 1 to 10 of chatid are matched against creatorid, so chatid
		// must be at least 11 characters long or substring throws. Matching chats are soft-deleted
		// and their unread count reset; rows with chattype -1 are left alone.
		DB.execSQL("update im_chat set  newcount=0,deleted=1 where userid=? and creatorid =? and chattype != -1 and group_type = 4",
				new Object[] {iUserID, chatid.substring(1, 11) });
		
		// 需要加 chatid 条件，只清除该订阅号下的未读消息
		DB.execSQL("update im_chat_content set  readflag=1 where ownerid = ? and readflag=0 and chatid like ?",new Object[]{iUserID,chatid+"%"});
		// Observers of Chat.CONTENT_URI are told to reload after both updates have run.
		context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);
	}

	/**
	 * 开启聊天对话
	 * 
	 * @param chatid
	 * @param userid
	 */
	public void openChat(String chatid, int userid) {
		ContentValues values = new ContentValues();
		// Clearing deleted undoes the soft delete that removeWXSubGroup sets.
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
		// The messages are removed first, and then the chat row's content is cleared. The chat row
		// no longer holds text from the deleted messages, but the row itself stays.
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
		// This removes messages for every owner and chat, while im_chat rows are left unchanged.
		helper.getWritableDatabase("DB_PASSWORD").delete("im_chat_content", null, null);
	}

	/**
	 * 判断是否存在该聊天 对话框
	 * 
	 * @param chatid
	 * @return
	 */
	public boolean existChat(String chatid, int userid) {
		// The cache is keyed by chatid alone, and entries are never removed in this class. Only
		// positive results are cached, so a missing chat is queried again on every call.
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
		// Returns null when no im_chat row matches both chatid and userid.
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
			// For a one-to-one chat the chatid is used as the other user's id when looking up sex.
			if (model.getChattype() == 0){
				int sex = getContactSex(model.getChatid());
				model.setSex(sex);
			}
			int grouptype = getInt(cursor, "group_type");
			// For chattype 7 the sex comes from the creator's user record instead of the chatid.
			if (model.getChattype()==7) {//如果是微信订阅号
				int creatorid = getInt(cursor, "creatorid");
				String creatorids = String.valueOf(creatorid);
				int sex = getContactSex(creatorids);
				model.setSex(sex);
			}else if (model.getChattype() == 1 && grouptype==3) {//如果是固定群组
				if (TextUtils.isEmpty(model.getSubject())) {
					String subject = getChatMemberName(model.getChatid());
					if (!TextUtils.isEmpty(subject)) {
						// The member names end with a trailing "、", so the last character is
						// dropped: "A、B、" becomes "A、B".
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
		ArrayList<ChatMemberModel> chatMemberModels = new ArrayList<ChatMemberModel>();
		// The inner join drops members that have no im_user or im_dept_user row. Grouping by
		// userid keeps one row per member even when a member has several department rows. Members
		// are sorted by rank_id descending, then by usercode.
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
			// With language 0 the username is used. Any other language uses username_en, falling
			// back to usercode when it is empty, and then to the "unknown" string.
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
	 * @param n ids
	 */
	public void loadChatMemberID(String chatid,ArrayList<Integer> n) {
		String sql = "select * from im_chat_member where chatid=?";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(sql, new String[] { chatid });
		while (cursor.moveToNext()) {
			int id = getInt(cursor, "userid");
			n.add(id);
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
			// Called once per member row.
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
		// The projection is ChatMembercolumns. The HashSet drops duplicate userids, so the sort
		// order has no effect on the result.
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
		ContentValues values = new ContentValues();
		// This is a soft delete: the im_cgroup row stays, with isdeleted set to 1.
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
		ContentValues values = new ContentValues();
		values.put("chatid", chatid);
		values.put("hide_status", 1);
		// insert returns -1 on failure, hence the > 0 test. Every call adds a new row, even if the
		// chatid already has one.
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
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select * from ecloud_preferences where chatid = ?" , new String[] { chatid });
		int status = 0;
		// Only the first matching row is read. A chatid with no row counts as not hidden (0).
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
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").rawQuery(
				"select * from ecloud_preferences" , null);
		// When a chatid has several rows, the last row read wins.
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
		// 0 is returned when no im_user row has this id.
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
	 * The column must be in the cursor's projection.
	 */
	public String getString(Cursor cursor, String columnnName) {
		return cursor.getString(cursor.getColumnIndex(columnnName));
	}

	public int getInt(Cursor cursor, String columnnName) {
		return cursor.getInt(cursor.getColumnIndex(columnnName));
	}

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
		// The sender's name is resolved and stored at insert time, not the sender id. The argument
		// order is senderId, sendTime, receiverId.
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
		// An empty Broadcast, not null, is returned when the id is not found. read_flag is not
		// loaded here.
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
		helper.getReadableDatabase("DB_PASSWORD").execSQL(
				"update im_broadcast set read_flag=1 where recverid=? and read_flag=0",
				new String[] { String.valueOf(receiverId) });

	}

	public void updateBroadcastReadFlag(int id) {
		helper.getReadableDatabase("DB_PASSWORD").execSQL(
				"update im_broadcast set read_flag=1 where _id=? ",
				new String[] { String.valueOf(id) });
	}

	public String selectBraodCastReadFlag(int id) {
		// "0" is returned when no row has this id.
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
		int count = 0;
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").query("im_chat_member", null,
				"chatid = ?", new String[] { chatid }, null, null, null);
		// Any row sets count to the full row count, so the result is the number of member rows, or
		// 0 when there are none.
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
		// Every name is followed by "、", including the last: "A、B、". No members gives an empty
		// string.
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

	
	public static String getFristDate(int lastTime, int currentTime) {
		// A time label is returned for the first message (lastTime 0) or when more than 180
		// seconds have passed. For example, last 1000 and current 1181 gives a label, while
		// current 1180 gives "".
		if (lastTime == 0 || (currentTime - lastTime) > 180) {
			// The times are in seconds. The 1000L multiplier makes the product a long, so it can't
			// overflow int.
			Date dt2 = new Date(currentTime * 1000L);
			return sdf.format(dt2);
		}
		return "";
	}

}
