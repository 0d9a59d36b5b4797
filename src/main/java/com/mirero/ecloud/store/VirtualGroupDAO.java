/*
 * Writes rows to the virtual_group_text and virtual_member_list tables through the shared
 * DatabaseHelper, and reads back a single "message" value from the first row of either table. A
 * lazily created single instance is handed out, but getInstance returns null while isLoginAndWait
 * is set, so callers must check for null.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirero.ecloud.ECloudApp;

public final class VirtualGroupDAO {
	private Context context;
	private DatabaseHelper helper;

	private VirtualGroupDAO() {
		this.context = ECloudApp.i();
		helper = DatabaseHelper.getInstance(context);
	}

	public static VirtualGroupDAO getInstance() {
		if (ECloudApp.i().isLoginAndWait) {
			return null;
		} else {
			return ChatDAOHolder.INSTANCE;
		}
	}

	private static class ChatDAOHolder {
		private static final VirtualGroupDAO INSTANCE = new VirtualGroupDAO();
	}
	public void saveVirtualGroup(String groupid, String userid, String SvcStatus,
			String updatetype, String updatetime) {
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues cv = new ContentValues();
		cv.put("groupid", groupid);
		cv.put("userid", userid);
		cv.put("svc_status", SvcStatus);
		cv.put("update_type", updatetype);
		cv.put("update_time", updatetime);
		// This is a plain insert, so calling again with the same values adds another row unless a
		// table constraint rejects it.
		db.insert("virtual_group_text", null, cv);
	}
	public void saveVirtualGroupMemberList(String main_userid, String groupid,
			String member_num, String single_svc_num, String timeout_minute) {

		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues cv = new ContentValues();
		cv.put("main_userid", main_userid);
		cv.put("groupid", groupid);
		cv.put("member_num", member_num);
		cv.put("single_svc_num", single_svc_num);
		cv.put("timeout_minute", timeout_minute);
		// The prompt, code and time columns are written as explicit SQL NULLs rather than being
		// left to any column default.
		cv.putNull("waiting_prompt");
		cv.putNull("hangup_prompt");
		cv.putNull("oncall_prompt");
		cv.putNull("real_code");
		cv.putNull("update_time");
		db.insert("virtual_member_list", null, cv);
	} 
	public String getVirtualGroup(String type){
		SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		Cursor cursor = db.rawQuery(
				"select * from virtual_group_text", null);
		String message = null;
		// Only the first row in the table's natural order is read; with no rows the method returns
		// null.
		if(cursor.moveToNext()){
			message=getString(cursor, "message");
		}
		cursor.close();
		return message;
	}
	public String getVirtualGroupMemberList(String type){
		SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_sxit2014_zhj");
		Cursor cursor = db.rawQuery(
				"select * from virtual_member_list", null);
		String message = null;
		// Same first-row read as getVirtualGroup, applied to the member list table; an empty table
		// gives null.
		if(cursor.moveToNext()){
			message=getString(cursor, "message");
		}
		cursor.close();
		return message;
	}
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
