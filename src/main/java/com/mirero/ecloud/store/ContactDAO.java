/*
 * Keeps the local user and department-membership tables in step with incoming changes, and reads
 * contact data from another app's content provider. saveUserDepts applies a batch of UserDept
 * records to im_dept_user and im_user in one transaction and empties the caller's list as it goes.
 * getHXuserDepts turns the provider rows for a user id into UserDept records marked as inserts, so
 * they can be passed straight to saveUserDepts. getHXUserAvatar reads an icon path from the same
 * provider URI and broadcasts when it finds one. A single shared instance holds the context and
 * DatabaseHelper.
 */
package com.mirero.ecloud.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.UserDept;

import java.util.ArrayList;
import java.util.Iterator;

public final class ContactDAO {
	private Context context;
	private DatabaseHelper helper;
	public static final String AUTHORITY = "com.callelin.MobileOA.MyContentProvider"; 
	
	/**
	 * Holder
	 */
	private static class RobotDAOHolder  
    {  
        /**
         * The instance is created once, when getInstance first touches this holder class.
         */
        private static final ContactDAO INSTANCE = new ContactDAO();  
    }  
	
	/*
	 * Singleton access method
	 */
	public static ContactDAO getInstance(){
		return RobotDAOHolder.INSTANCE;
    }
	
	/**
	 * Constructor
	 * 
	 */
	private ContactDAO() {
		context = ECloudApp.i();
		helper = DatabaseHelper.getInstance(context);
	}
	
	/*
	 * 添加用户部门关系信息
	 */
	public void saveUserDepts(ArrayList<UserDept> userDepts){
		// Both argument arrays are reused for every record, and each execSQL binds whatever values
		// they hold at that moment.
		Object[] userArgs = new Object[7];
		Object[] deptArgs = new Object[5];
		// With replace, a row that clashes on a unique key is overwritten rather than making the
		// insert fail.
		String insert_sql = "replace into im_dept_user(deptid,user_id,rank_id,work_id,region_id) values(?,?,?,?,?)";
		// With insert or ignore, an existing user row is left as it is, which is why the update
		// below runs first.
		String insert_usersql = "insert or ignore into im_user(user_id,usercode,username,album,enterpriseid,sex,username_en) values(?,?,?,?,?,?,?)";
		String delete_sql = "delete from im_dept_user where deptid=? and user_id=?";
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		// The whole batch is one transaction: if any statement throws, setTransactionSuccessful is
		// skipped and endTransaction rolls every change back.
		db.beginTransaction();
		try {
		Iterator<UserDept> it = userDepts.iterator();
		while (it.hasNext()) {
			UserDept userDept = it.next();
			deptArgs[0] = userDept.getDeptid();
			deptArgs[1] = userDept.getUserid();
			deptArgs[2] = userDept.getRankid();
			deptArgs[3] = userDept.getWorkid();
			deptArgs[4] = userDept.getAreaid();
			// Update types 1 and 2 upsert the membership and the user. Any other value, for
			// example 3, deletes only the (deptid, user_id) membership row and leaves im_user
			// untouched.
			if(userDept.getUpdatetype()==1||userDept.getUpdatetype()==2){
				db.execSQL(insert_sql, deptArgs);
				userArgs[0] = userDept.getUserid();
				userArgs[1] = userDept.getUsercode();
				userArgs[2] = userDept.getUsername();
				userArgs[3] = userDept.getLogourl();
				// Every user row inserted here gets the fixed enterpriseid value 5.
				userArgs[4] = 5;
				userArgs[5] = userDept.getSex();
				userArgs[6] = userDept.getUsernameEn();
				ContentValues values = new ContentValues();
				values.put("usercode", userDept.getUsercode());
				values.put("username", userDept.getUsername());
				values.put("sex", userDept.getSex());
				values.put("username_en", userDept.getUsernameEn());
				// For a new user this update matches 0 rows and the insert below adds the row. For
				// an existing user the update changes the name and sex fields, and the insert is
				// ignored, so album and enterpriseid are kept.
				db.update("im_user", values, "user_id=?",
						new String[] { String.valueOf(userDept.getUserid()) });
				db.execSQL(insert_usersql, userArgs);	
			}else {
				db.execSQL(delete_sql,new Object[]{userDept.getDeptid(),userDept.getUserid()});
			}
			
			// Each processed entry is removed from the caller's list, so a call that finishes
			// leaves that list empty.
			it.remove();
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
}

public ArrayList<UserDept> getHXuserDepts(int usrId){
	ArrayList<UserDept> depts = new ArrayList<UserDept>();
	  String path = "content://" + AUTHORITY + "/Contact/" + usrId;
      Uri uri = Uri.parse(path);
      
      ContentResolver cr = context.getContentResolver();
      Cursor cursor = cr.query(uri, null, null, null, null, null);
      if (cursor != null) {
		try {
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// 拼音
			String userPinYinName = cursor.getString(cursor
					.getColumnIndex("fullPinYinName"));
			// 用户名称
			String userFullName = cursor.getString(cursor
					.getColumnIndex("fullName"));
			// 性别
			String gender = cursor.getString(cursor.getColumnIndex("gender"));
			// 用户id
			String zx_id = cursor.getString(cursor.getColumnIndex("zx_id"));
			// 部门 id
			String deptId = cursor.getString(cursor.getColumnIndex("deptID"));
			// 部门名称
			String deptName = cursor.getString(cursor.getColumnIndex("deptName"));
            Log.e("test ","deptName: "+deptName);
			UserDept dept = new UserDept();
			// parseInt throws on a null or non-numeric id or gender; the finally block still
			// closes the cursor and the exception reaches the caller.
			dept.setDeptid(Integer.parseInt(deptId));
			dept.setUserid(Integer.parseInt(zx_id));
			// The pinyin name fills both usercode and the English name.
			dept.setUsercode(userPinYinName);
			dept.setUsername(userFullName);
			dept.setUsernameEn(userPinYinName);
			dept.setSex(Integer.parseInt(gender));
			// Update type 1 makes saveUserDepts insert or update these rows, and the logo URL
			// starts out empty.
			dept.setUpdatetype(1);
			dept.setLogourl("");
			depts.add(dept);
			cursor.moveToNext();
		}
		} finally {
			cursor.close();
		}
	}
	return depts;
}

public String getHXUserAvatar(int usrId,boolean avatarFlag){

	String path = "content://" + AUTHORITY + "/Contact/" + usrId;
      Uri uri = Uri.parse(path);
      
      ContentResolver cr = context.getContentResolver();
      Cursor cursor = cr.query(uri, null, null, null, null, null);
      String avatar = "";
      System.out.println("getHXUserAvatar=============>>>");
      if (cursor != null) {
		cursor.moveToFirst();
		// If several rows come back, the value from the last row wins. avatarFlag chooses the
		// column: userIconBig when true, userIcon otherwise.
		while (!cursor.isAfterLast()) {
			if(avatarFlag){
				avatar = cursor.getString(cursor
						.getColumnIndex("userIconBig"));
			}else{
				avatar = cursor.getString(cursor
						.getColumnIndex("userIcon"));
			}
			cursor.moveToNext();
		}
		// A null column value is normalised to "" so the length check below cannot throw.
		if(avatar == null){
			avatar = "";
		}
		// A broadcast carrying the userId extra goes out only for values longer than 5 characters;
		// "" or "abc" send nothing.
		if(avatar.length()>5){
			System.out.println("getHXUserAvatar=============>>>sendBroadcast");
			Intent intent = new Intent();
			intent.setAction("com.zx.huaxia.getavatar.action");
			intent.putExtra("userId", usrId);
			ECloudApp.i().sendBroadcast(intent);
		}
		cursor.close();
	}
	// Returns "" when the provider gives back no cursor.
	return avatar;
}

}
