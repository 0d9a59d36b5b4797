/*
 * Copies application data from the older database file csair_ecloud.db into the database opened
 * through DatabaseHelper. migrate attaches the old file as OldDB, then, within one transaction,
 * empties each of thirteen tables and refills it from the same-named table in OldDB. Any error in
 * that process is written to DBLog and swallowed, so the caller cannot tell whether the copy
 * happened. updateLoginInfo separately appends one login record to ecloud_login.
 */
package com.mirero.ecloud.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.mirero.ecloud.utils.DBLog;

public class EncryptMigrate {
	private Context context;
	public EncryptMigrate(Context context){
		this.context = context;
	}
	public void migrate() {
		try {
			String oldPath = "";
			DBLog.writeLoseMesage("download start migrate");
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);				
				// The path points to the package's databases directory, for example
				// data/data/<package>/databases/csair_ecloud.db.
				oldPath = "data/data/"+packageInfo.packageName + "/databases/csair_ecloud.db";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			DBLog.write_V39_Mesage("download start migrate begin===>>"+1);
			
			SQLiteDatabase db = DatabaseHelper.getInstance(context)
					.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// The attach has to run before beginTransaction because SQLite refuses to attach a
			// database inside a transaction.
			db.execSQL("attach '" + oldPath + "' as OldDB key '';"); 
			db.beginTransaction();
			try {
			// Each table is cleared and then refilled with select *, which works only if the old
			// and new tables have the same column count and order. A failure at any step rolls
			// back every table, so the new database keeps its previous contents.
			db.execSQL("delete from im_chat_content");
			db.execSQL("insert into im_chat_content select * from OldDB.im_chat_content");
			
			String delete_ecloud_companysql = "delete from ecloud_company";
			String insert_ecloud_companysql = "insert into ecloud_company select * from OldDB.ecloud_company";
			db.execSQL(delete_ecloud_companysql);
			db.execSQL(insert_ecloud_companysql);
			
			db.execSQL("delete from im_dept");
			db.execSQL("insert into im_dept select * from OldDB.im_dept");
			
			db.execSQL("delete from im_dept_user");
			db.execSQL("insert into im_dept_user select * from OldDB.im_dept_user");
			
			db.execSQL("delete from im_user");
			db.execSQL("insert into im_user select * from OldDB.im_user");
			
			db.execSQL("delete from im_chat");
			db.execSQL("insert into im_chat select * from OldDB.im_chat");
			
			db.execSQL("delete from im_chat_member");
			db.execSQL("insert into im_chat_member select * from OldDB.im_chat_member");
			
			db.execSQL("delete from im_cgroup");
			db.execSQL("insert into im_cgroup select * from OldDB.im_cgroup");
			
			db.execSQL("delete from im_cgroup_member");
			db.execSQL("insert into im_cgroup_member select * from OldDB.im_cgroup_member");
			
			db.execSQL("delete from im_fgroup");
			db.execSQL("insert into im_fgroup select * from OldDB.im_fgroup");
			
			db.execSQL("delete from im_fgroup_member");
			db.execSQL("insert into im_fgroup_member select * from OldDB.im_fgroup_member");
			
			db.execSQL("delete from chat_reader");
			db.execSQL("insert into chat_reader select * from OldDB.chat_reader");
			
			db.execSQL("delete from im_file");
			db.execSQL("insert into im_file select * from OldDB.im_file");
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			DBLog.write_V39_Mesage("download start migrate end===>>"+9);
		} catch (Exception e) {
			DBLog.write_V39_Mesage("download start migrate Exception===>>"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A plain insert, so every call adds another row. logintime is the current time in epoch
	 * milliseconds, and saveflag is stored as 1 or 0.
	 */
	public void updateLoginInfo(int fxuserId, String fxuserCode, int fxcompanyId,
			String fxloginuser, String fxpassword,boolean saveflag) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		String insert_ecloud_login = "insert into ecloud_login(userid,usercode,companyid,loginuser,password,logintime,saveflag) values(?,?,?,?,?,?,?)";
		Object[] loginInfo = new Object[7];
		loginInfo[0] = fxuserId;
		loginInfo[1] = fxuserCode;
		loginInfo[2] = fxcompanyId;
		loginInfo[3] = fxloginuser;
		loginInfo[4] = fxpassword;
		loginInfo[5] = System.currentTimeMillis();
		loginInfo[6] = saveflag?1:0;
		db.execSQL(insert_ecloud_login,loginInfo);
	}
}
