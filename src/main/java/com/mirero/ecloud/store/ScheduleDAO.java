/*
 * Keeps calendar schedules and their members in local tables, with one set of rows per self_id,
 * and keeps device alarms in step with the stored schedule rows. Saving a schedule cancels the
 * alarms of its old rows, replaces those rows, then sets a new alarm whose request code is the new
 * row's _id, so cancelAlarms can find it again by that _id. Writes that change what a list shows
 * post a change on Schedule.CONTENT_URI. The paged loader builds day headers with getFristDate,
 * and resets fristtime before each batch so the header chain starts fresh.
 */
package com.mirero.ecloud.store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.DayStyle;
import com.mirero.ecloud.schedule.data.Schedule;
import com.mirero.ecloud.service.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * calendar and fristtime are instance state shared by getFristDate and isSameDay. Calls on one
 * instance must not interleave.
 */
public final class ScheduleDAO {

	private DatabaseHelper helper;
	private Context context;
	/**
	 * Reused by isSameDay and getFristDate to split second-based timestamps into local year, month
	 * and day.
	 */
	private Calendar calendar;
	/**
	 * Start time, in seconds, of the row that produced the latest day header; 0 means no header
	 * has been made since the last reset.
	 */
	private long fristtime = 0;

	public ScheduleDAO() {
		this.context = ECloudApp.i();
		helper = DatabaseHelper.getInstance(context);
		calendar = Calendar.getInstance();
	}

	/**
	 * Returns one shared instance, but the public constructor still lets callers create separate
	 * ones, each with its own calendar and fristtime.
	 */
	public static ScheduleDAO getInstance() {
		return ScheduleDAOHolder.INSTANCE;
	}

	private static class ScheduleDAOHolder {
		private static final ScheduleDAO INSTANCE = new ScheduleDAO();
	}

	/**
	 * 保存日程
	 * */
	public int saveSchedule(ScheduleModel schedule) {

		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		// The alarms must be cancelled before the delete below, because cancelAlarms finds them
		// through the _id values of the rows that the delete removes.
		cancelAlarms(db, schedule.getScheduleId(), schedule.getSelfId());
		// Drops any earlier copy of this schedule for this user, so the insert below acts as a
		// replace, and the new row gets a fresh _id.
		db.delete("schedule", "schedule_id=? and self_id=?",
				new String[] { schedule.getScheduleId(),String.valueOf(schedule.getSelfId()) });
		ContentValues cv = new ContentValues();
		cv.put("creator_id", schedule.getCreatorId());
		cv.put("schedule_id", schedule.getScheduleId());
		cv.put("title", schedule.getTitle());
		cv.put("content", schedule.getContent());
		cv.put("chatid", schedule.getChatid());
		cv.put("starttime", schedule.getStarttime());
		cv.put("endtime", schedule.getEndtime());
		cv.put("type", schedule.getType());
		cv.put("creator_name", schedule.getCreatorName());
		cv.put("readflag", schedule.getReadFlag());
		cv.put("self_id", schedule.getSelfId());
		// insert returns the new row id, or -1 on failure; only a positive id leads to the alarm
		// and the change notice.
		long row = db.insert("schedule", null, cv);
		if (row > 0) {
			// The id must be set before setAlarm runs, because setAlarm uses it as the
			// PendingIntent request code.
			schedule.setId((int) row);
			setAlarm(schedule);
			try {
				context.getContentResolver().notifyChange(Schedule.CONTENT_URI,null);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		return (int) row;
	}

	/**
	 * 设置闹钟
	 * */
	public void setAlarm(ScheduleModel schedule) {
		// 提前提醒的秒数，-1 表示不提醒
		int leadSeconds = schedule.getType();
		// Maps the stored reminder type to a lead time: 0 means no alarm, 1 rings at the start, 2
		// ten minutes before, 3 thirty minutes before, 4 one hour before, 5 one day before, and
		// any other value rings at the start time.
		switch (leadSeconds) {
		case 0:
			leadSeconds = -1;
			break;
		case 1:
			leadSeconds = 0;
			break;
		case 2:
			leadSeconds = 10 * 60;
			break;
		case 3:
			leadSeconds = 30 * 60;
			break;
		case 4:
			leadSeconds = 60 * 60;
			break;
		case 5:
			leadSeconds = 24 * 60 * 60;
			break;
		default:
			leadSeconds = 0;
			break;
		}
		if (leadSeconds > -1) {
			// starttime is in seconds. Example: starttime 1,700,000,000 with type 2 gives
			// 1,700,000,000,000 − 600,000 = 1,699,999,400,000 ms. leadSeconds * 1000 is int
			// arithmetic, at most 86,400,000, so it stays in range.
			long triggerMillis = schedule.getStarttime() * 1000 - leadSeconds * 1000;
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction("schedule_notice");
			intent.putExtra("schedule_id", schedule.getScheduleId());
			intent.putExtra("notice_type", schedule.getType());
			// The request code is the row _id, and the action and target class match the Intent
			// built in cancelAlarms. Extras do not take part in PendingIntent matching, so that
			// cancel finds this alarm. FLAG_UPDATE_CURRENT overwrites the extras of an existing
			// match.
			PendingIntent pi = PendingIntent.getBroadcast(context, // 上下文
					schedule.getId(), // requestCode
					intent, // 通过Intent来指定要执行的任务
					PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(triggerMillis);
			// RTC_WAKEUP fires once at a wall-clock time and can wake the device. A trigger time
			// already in the past fires right away.
			am.set(AlarmManager.RTC_WAKEUP, // 定时的类型
					calendar.getTimeInMillis(), // 何时开始执行第一次任务
					pi);
		}
	}

	/**
	 * 删除计划
	 * */
	public void deleteSchedule(String scheduleId,int self_id) {
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		// The alarms are cancelled first, while the rows whose _id they are keyed on still exist.
		cancelAlarms(db, scheduleId, self_id);
		db.delete("schedule",
				"schedule_id = ? and self_id = ?",
				new String[] { scheduleId, String.valueOf(self_id)});
		try {
			context.getContentResolver().notifyChange(Schedule.CONTENT_URI,null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the alarms set for the stored rows of a schedule, keyed by each row's _id.
	 */
	private void cancelAlarms(SQLiteDatabase db, String scheduleId, int selfId) {
		// Each stored row of the schedule may own one alarm, so every matching _id is checked.
		Cursor cursor = db.rawQuery("select _id from schedule where schedule_id = ? and self_id = ?",
				new String[] { scheduleId, String.valueOf(selfId) });
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		while (cursor.moveToNext()) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction("schedule_notice");
			// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so rows whose
			// type set no alarm are skipped.
			PendingIntent pi = PendingIntent.getBroadcast(context, getInt(cursor, "_id"), intent,
					PendingIntent.FLAG_NO_CREATE);
			if (pi != null) {
				am.cancel(pi);
				// Cancelling the PendingIntent itself as well means a later FLAG_NO_CREATE lookup
				// for this _id returns null.
				pi.cancel();
			}
		}
		cursor.close();
	}

	/**
	 * 删除计划参与人
	 */
	public void deleteScheduleMember(String scheduleId, int memberid) {
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		db.delete("schedule_member",
				"schedule_id=? and userid=?",
				new String[] { scheduleId, String.valueOf(memberid) });
	}

	/**
	 * 保存计划参与人
	 */
	public void saveScheduleMember(String scheduleid, int userid,
			String username) {
		ContentValues cv = new ContentValues();
		cv.put("schedule_id", scheduleid);
		cv.put("userid", userid);
		cv.put("username", username);
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		// Deleting any existing row for the same schedule and user first keeps a repeated save
		// from adding a duplicate row.
		db.delete("schedule_member",
				"schedule_id=? and userid=?",
				new String[] { scheduleid, String.valueOf(userid) });
		db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		db.insert("schedule_member", null, cv);

	}
	
	/**
	 * 读取计划的参与人id
	 * */
	public int[] getMemberid(String scheduleid) {
		SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		Cursor cursor = db
				.rawQuery(
						"select userid from schedule_member where schedule_id=?",
						new String[] { scheduleid });
		// The array is sized from the cursor count, so an unknown schedule gives an empty array,
		// not null.
		int[] userid = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			userid[i] = getInt(cursor, "userid");
			i++;
		}
		cursor.close();
		return userid;
	}

	/**
	 * 读取日程参与人
	 */
	public ArrayList<ChatMemberModel> loadScheduleMember(String scheduleId) {
		ArrayList<ChatMemberModel> users = new ArrayList<ChatMemberModel>();
		SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		Cursor cursor = db
				.rawQuery(
						"select a.userid,b.username,sex,localalbum,album from schedule_member a left join im_user b on userid=user_id where schedule_id=? order by pinyin",
						new String[] { scheduleId });
		while (cursor.moveToNext()) {
			ChatMemberModel model = new ChatMemberModel();
			model.setChatid(scheduleId);
			model.setUserid(getInt(cursor, "userid"));
			String username=getString(cursor, "username");
			// A null or empty name is replaced by the unkown string resource.
			if(TextUtils.isEmpty(username)){
				username=context.getResources().getString(R.string.unkown);
			}
			model.setUsername(username);
			model.setSex(getInt(cursor, "sex"));
			model.setLocalAlbum(getString(cursor, "localalbum"));
			model.setAlbum(getString(cursor, "album"));
			users.add(model);
		}
		cursor.close();
		return users;
	}

	/**
	 * 删除计划成员
	 * */
	public void deleteMember(String scheduleid,int userid){
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		db.delete("schedule_member",
				"schedule_id=? and userid=?",
				new String[] { scheduleid, String.valueOf(userid) });
	}
	
	/**
	 * 获取时间段内未读日程数量
	 * */
	public int getDayUnRead(long fromTime,long toTime,int selfId){
		SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		// Both bounds are exclusive, so a schedule starting exactly at fromTime or toTime is not
		// counted. Only rows with readflag 0 are counted.
		Cursor cursor=db.rawQuery("select _id from schedule where starttime > ? and starttime < ? and self_id = ? and readflag = 0",
				new String[] { String.valueOf(fromTime), String.valueOf(toTime), String.valueOf(selfId)});
		int count=cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 获取时间段内日程数量
	 * */
	public int getScheduleCount(long fromTime,long toTime,int selfId){
		SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		// Uses the same exclusive window as getDayUnRead, but counts rows whatever their readflag.
		Cursor cursor=db.rawQuery("select _id from schedule where starttime > ? and starttime < ? and self_id = ? ",
				new String[] { String.valueOf(fromTime), String.valueOf(toTime), String.valueOf(selfId)});
		int count=cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 读取日程信息
	 * */
	public ArrayList<ScheduleModel> loadSchedule(long fromTime,long toTime,int selfId){
		ArrayList<ScheduleModel> schedules=new ArrayList<ScheduleModel>();
		SQLiteDatabase db=helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		// The outer ORDER BY puts rows with readflag 0 first, and orders each group by start time.
		Cursor cursor= db.rawQuery("select * from (select * from schedule where starttime > ? and starttime < ? and self_id = ? order by starttime) order by readflag asc, starttime asc",
				new String[] { String.valueOf(fromTime), String.valueOf(toTime), String.valueOf(selfId)});
		while (cursor.moveToNext()) {
			int id=getInt(cursor, "_id");
			int creator_id = getInt(cursor, "creator_id");
			String scheduleId = getString(cursor, "schedule_id");
			String title = getString(cursor, "title");
			String content=getString(cursor, "content");
			String chatid = getString(cursor, "chatid");
			long starttime = getLong(cursor, "starttime");
			long endtime = getLong(cursor, "endtime");
			int type = getInt(cursor, "type");
			int readflag=getInt(cursor, "readflag");
			String creator_name=getString(cursor, "creator_name");
			ScheduleModel model = new ScheduleModel();
			model.setId(id);
			model.setCreatorId(creator_id);
			model.setScheduleId(scheduleId);
			model.setTitle(title);
			model.setContent(content);
			model.setChatid(chatid);
			model.setStarttime(starttime);
			model.setEndtime(endtime);
			model.setType(type);
			model.setCreatorName(creator_name);
			model.setReadFlag(readflag);
			schedules.add(model);
		}
		try {
			context.getContentResolver().notifyChange(Schedule.CONTENT_URI,null);
		}catch (Exception e){
			e.printStackTrace();
		}
		cursor.close();
		return schedules;
	}
	
	/**
	 * 读取日程信息
	 */
	public ArrayList<ScheduleModel> loadSchedule(long fromTime,int readflag,long toTime,int selfId,ArrayList<ScheduleModel> schedule) {
		int count=0;
		Cursor cursor;
		ArrayList<ScheduleModel> schedules=new ArrayList<ScheduleModel>();
		String sql="";
		String[] args=null;
		// Resetting fristtime makes the first row of this batch start a new header chain.
		fristtime=0;
		// The mode is chosen in this order: a positive toTime loads older rows and keeps the list;
		// otherwise readflag 0 reloads all unread rows; otherwise a positive fromTime reloads
		// every row from that time on; otherwise the list is returned untouched.
		if (toTime> 0) {
			// The inner query takes the 10 latest rows that start before toTime, and the outer one
			// puts them back in ascending order. Example: with rows at times 1 to 15 and toTime
			// 13, it returns 3 through 12.
			sql = "select * from (select * from schedule where starttime < ? and self_id = ? order by starttime desc limit 10 offset 0) order by starttime";
			args=new String[] { String.valueOf(toTime),String.valueOf(selfId)};
		}else if(readflag==0){
			// Both reload modes clear the caller's list, so the new rows replace it; the
			// older-rows mode keeps the list and prepends to it.
			schedule.clear();
			sql = "select * from schedule where readflag = ? and self_id = ?  order by starttime";
			args=new String[] { String.valueOf(readflag),String.valueOf(selfId)};
		} else if (fromTime > 0) {
			schedule.clear();
			sql = "select * from schedule where starttime >= ? and self_id = ? order by starttime";
			args=new String[] { String.valueOf(fromTime),String.valueOf(selfId)};
		}else {
			return schedule;
		}
		SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		cursor= db.rawQuery(sql,args);
		// count marks the last row of the batch for the header check below.
		count=cursor.getCount();
		int i = 0;
		while (cursor.moveToNext()) {
			int id = getInt(cursor, "_id");
			int creator_id = getInt(cursor, "creator_id");
			String scheduleId = getString(cursor, "schedule_id");
			String title = getString(cursor, "title");
			String content=getString(cursor, "content");
			String chatid = getString(cursor, "chatid");
			long starttime = getLong(cursor, "starttime");
			long endtime = getLong(cursor, "endtime");
			int type = getInt(cursor, "type");
			int readFlag = getInt(cursor, "readflag");
			String creator_name=getString(cursor, "creator_name");
			ScheduleModel model = new ScheduleModel();
			model.setId(id);
			model.setCreatorId(creator_id);
			model.setScheduleId(scheduleId);
			model.setTitle(title);
			model.setContent(content);
			model.setChatid(chatid);
			model.setStarttime(starttime);
			model.setEndtime(endtime);
			model.setType(type);
			model.setCreatorName(creator_name);
			model.setReadFlag(readFlag);
			// Rows arrive in ascending start time, which getFristDate needs so that it makes one
			// header per new day.
			model.setDate(getFristDate(starttime,i));
			// After the prepend, the last new row sits right before the list's current first item.
			// If both fall on the same day, that item's header is cleared so the day is headed
			// only once. In the reload modes the list was already cleared, so this check never
			// fires.
			if(i==(count-1)){
				if(schedule.size()>0){
					if(isSameDay(schedule.get(0).getStarttime(),starttime)){
						schedule.get(0).setDate("");
					}
				}
			}
			schedules.add(model);
			i++;
		}
		try {
			context.getContentResolver().notifyChange(Schedule.CONTENT_URI,null);
		}catch (Exception e){
			e.printStackTrace();
		}
		cursor.close();
		// The batch is inserted at index 0, and the same list object that was passed in is
		// returned.
		schedule.addAll(0,schedules);
		return schedule;
	}
	
	/**
	 * Compares the local calendar date of two second-based timestamps and ignores the time of day.
	 */
	private boolean isSameDay(long d1,long d2){
		calendar.setTimeInMillis(d1*1000);
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int d=calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTimeInMillis(d2*1000);
		int y=calendar.get(Calendar.YEAR);
		int m=calendar.get(Calendar.MONTH);
		int dd=calendar.get(Calendar.DAY_OF_MONTH);
		if((y==year)&&(m==month)&&(dd==d)){
			return true;
		}
		return false;
	}
	
	/**
	 * 生成日期标题，与上一个标题同一天时返回空串
	 * */
	public String getFristDate(long starttime,int i){
		// 0 is the reset value, so the first call after a reset takes this row's own date as the
		// reference.
		if(fristtime==0){
			fristtime=starttime;
		}
		calendar.setTimeInMillis(fristtime*1000);
		int fristyear=calendar.get(Calendar.YEAR);
		int fristmonth=calendar.get(Calendar.MONTH);
		int fristday=calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTimeInMillis(starttime*1000);
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		int week=calendar.get(Calendar.DAY_OF_WEEK);
		// month + 1 is added as numbers before the first string joins, which turns the zero-based
		// Calendar.MONTH into a 1-based month. Example: MONTH 2 and day 7 give "3", the month
		// string, "7", the day string, then the weekday name.
		String date=month+1+context.getResources().getString(R.string.month)+day+context.getResources().getString(R.string.day)+DayStyle.getWeekDayName(week);
		// Row 0 of a batch always gets a header.
		if(i==0){
			return date;
		}
		// Only a date later than the last header's date yields a new header and moves fristtime
		// forward; the same day or an earlier one yields the empty string. Example: starts on days
		// 3, 3 and 5 of one month give a header, an empty string, then a header.
		if(year==fristyear){
			if(month==fristmonth){
				if(day>fristday){
					fristtime=starttime;
					return date;
				}
			}else if(month>fristmonth){
				fristtime=starttime;
				return date;
			}
		}else if(year>fristyear){
			fristtime=starttime;
			return date;
		}
		return "";
	}

	/**
	 * 根据scheduleId查询日程
	 * */
	public ScheduleModel queryScheduleByID(String scheduleId, int selfId) {
		SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		Cursor cursor = db.query("schedule", null,
				"schedule_id = ? and self_id = ?", new String[] {
						scheduleId, String.valueOf(selfId) }, null, null, null);
		ScheduleModel model = null;
		// Each pass replaces model, so when several rows match the last one wins; with no match
		// the method returns null.
		while (cursor.moveToNext()) {
			int id=getInt(cursor, "_id");
			int creatorId = getInt(cursor, "creator_id");
			String scheduleId1 = getString(cursor, "schedule_id");
			String title = getString(cursor, "title");
			String content = getString(cursor, "content");
			String chatid = getString(cursor, "chatid");
			long starttime = getLong(cursor, "starttime");
			long endtime = getLong(cursor, "endtime");
			int type = getInt(cursor, "type");
			int self_id=getInt(cursor, "self_id");
			String creator_name=getString(cursor, "creator_name");
			model = new ScheduleModel();
			model.setId(id);
			model.setCreatorId(creatorId);
			model.setScheduleId(scheduleId1);
			model.setTitle(title);
			model.setChatid(chatid);
			model.setContent(content);
			model.setStarttime(starttime);
			model.setEndtime(endtime);
			model.setType(type);
			model.setCreatorName(creator_name);
			model.setSelfId(self_id);
		}
		cursor.close();
		return model;
	}
	
	/**
	 * 更新提醒类型
	 * */
	public void updateScheduleType(String scheduleId,int type,int self_id){
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues cv=new ContentValues();
		cv.put("type", type);
		// Only the stored type column of the matching rows changes.
		db.update("schedule", cv, "schedule_id = ? and self_id = ?",
				new String[] { scheduleId, String.valueOf(self_id)});
	}
	
	/**
	 * 更新未读记录
	 * */
	public void updateUnreadSchedule(String scheduleId,int readFlag,int self_id){
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues cv=new ContentValues();
		cv.put("readflag", readFlag);
		db.update("schedule", cv, "schedule_id = ? and self_id = ?",
				new String[] { scheduleId, String.valueOf(self_id)});
		try {
			context.getContentResolver().notifyChange(Schedule.CONTENT_URI,null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新所有日程为已读
	 * */
	public void updateAllScheduleUnread(int self_id){
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues cv=new ContentValues();
		// Sets readflag to 1 on every schedule of this user, which removes them from all the
		// readflag = 0 counts.
		cv.put("readflag", 1);
		db.update("schedule", cv, "self_id = ?",
				new String[] { String.valueOf(self_id)});
		try {
			context.getContentResolver().notifyChange(Schedule.CONTENT_URI,null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询未读信息的数量
	 * */
	public int getScheduleUnreadCount(int self_id){
		SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		Cursor cursor=db.rawQuery("select _id from schedule where readflag = 0 and self_id = ?",
				new String[] { String.valueOf(self_id)});
		int count=cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * getColumnIndex looks the name up among the cursor's result columns, so the name must appear
	 * in the select list.
	 */
	public String getString(Cursor cursor, String colName) {
		return cursor.getString(cursor.getColumnIndex(colName));
	}

	public int getInt(Cursor cursor, String colName) {
		return cursor.getInt(cursor.getColumnIndex(colName));
	}

	public long getLong(Cursor cursor, String colName) {
		return cursor.getLong(cursor.getColumnIndex(colName));
	}
}
