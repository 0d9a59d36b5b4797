/*
 * Stores and reads one menu string per robot in the local "robot" table through the shared
 * DatabaseHelper, keyed by robot_id. A single lazily created instance is handed out, but
 * getInstance returns null while the app flag isLoginAndWait is set, so callers must check for
 * null.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.RobotUser;

public final class RobotDAO {
	
	
	private Context context;
	private DatabaseHelper helper;
	
	private String robotMenu;

	private RobotDAO() {
		this.context = ECloudApp.i();
		helper = DatabaseHelper.getInstance(context);
	}

	public static RobotDAO getInstance() {
		if (ECloudApp.i().isLoginAndWait) {
			return null;
		} else {
			return RobotDAOHolder.INSTANCE;
		}
	}

	private static class RobotDAOHolder {
		private static final RobotDAO INSTANCE = new RobotDAO();
	}
	
	public void saveMenu(RobotUser robot){
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		ContentValues cv=new ContentValues();
		cv.put("robot_id", robot.getUserId());
		cv.put("robot_menu", robot.getMenu());
		// replace is SQLite INSERT OR REPLACE: a row that clashes on a unique or primary key is
		// removed before the new one is inserted.
		db.replace("robot", null, cv);
	}
	
	public String getRobotMenu(String robotid){
		SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
		Cursor cursor=db.rawQuery("select * from robot where robot_id=?", new String[]{robotid});
		// The field is reset on every call, so an unknown robot id yields null instead of a menu
		// left over from an earlier lookup.
		robotMenu=null;
		if(cursor.moveToFirst()){
			robotMenu=getString(cursor, "robot_menu").trim();
		}
		cursor.close();
		return robotMenu;
	}
	
	private String getString(Cursor cursor, String colName) {
		return cursor.getString(cursor.getColumnIndex(colName));
	}

}
