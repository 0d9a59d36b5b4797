/*
 * Opens the app's main SQLite database at version 12 through ORMLite and shares one helper through
 * a static field. On a fresh install onCreate builds every entity table. On an upgrade, onUpgrade
 * runs cumulative migration steps chosen by the stored version, mixing ORMLite table calls with
 * raw ALTER statements whose failures are tolerated. findDao caches one DAO per entity class, and
 * CommonDao gets its Common DAO here, so getInstance(Context) must run before the no-argument
 * getInstance returns anything.
 */
package com.dordator.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.MessageSearchHistory;
import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.DBmodel.NotificationType;
import com.dordator.android.DBmodel.ScheduleMap;
import com.dordator.android.DBmodel.SettingModel;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.DBmodel.UnreadMessageStat;
import com.dordator.android.utility.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public final String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "HuaXiaMobileOA.db";
	public static final int DATABASE_VERSION = 12;
	private Context mContext;
	private final List<Dao<?, ?>> daos = new ArrayList<Dao<?, ?>>();
	private static DatabaseHelper databaseHelper = null;
	/**
	 * The first context given is the one kept, and upgrades later use it to read shared
	 * preferences.
	 */
	public static DatabaseHelper getInstance(Context  context){
		if(databaseHelper == null){
			databaseHelper = new DatabaseHelper(context);
		}
		return databaseHelper;
	}
	public static DatabaseHelper getInstance(){
		return databaseHelper;
	}
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Tables are created in the listed order. The first SQLException skips the remaining
		// tables and is only logged, so the helper still opens with whatever tables were made.
		try {
			TableUtils.createTableIfNotExists(connectionSource, LoginInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Desktop.class);
			TableUtils.createTableIfNotExists(connectionSource, Contact.class);
			TableUtils.createTableIfNotExists(connectionSource, Dept.class);
			TableUtils.createTableIfNotExists(connectionSource, Common.class);
			TableUtils.createTableIfNotExists(connectionSource, ContactHistory.class);
			TableUtils.createTableIfNotExists(connectionSource, SettingModel.class);
			TableUtils.createTableIfNotExists(connectionSource, MyCollectEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, MessageSearchHistory.class);
			TableUtils.createTableIfNotExists(connectionSource, Message.class);
			TableUtils.createTableIfNotExists(connectionSource, UnreadMessage.class);
			TableUtils.createTableIfNotExists(connectionSource, UnreadMessageStat.class);
			TableUtils.createTableIfNotExists(connectionSource, NotificationType.class);
			TableUtils.createTableIfNotExists(connectionSource, ScheduleMap.class);
			Log.log(TAG, "createDB创建数据库成功");
		} catch (SQLException e) {
			e.printStackTrace();
			Log.log(TAG, "craeteDB创建数据库成失败");
			Log.e(DatabaseHelper.class.getName(), "Unable to create datbases" + e);
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only oldVersion selects the steps; newVersion is never read.
		oldVerEqual(oldVersion, database);
	}
	private void oldVerEqual(int oldVersion,SQLiteDatabase db){
		SharedPreferences preferences = mContext.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
		try{
			// Each step runs for every older version. An upgrade from 5 runs the two Dashboard
			// ALTERs and the UnreadNotificationStat ALTER, adds the Contact zx_id and orderby
			// columns, writes the preference and creates ScheduleMap. An upgrade from 11 runs only
			// the ScheduleMap step.
			if (oldVersion < 2) {
				// connectionSource here is the field inherited from the ORMLite helper, not a
				// parameter. Dropping Desktop discards its rows before the table is recreated.
				TableUtils.dropTable(connectionSource, Desktop.class, true);
				TableUtils.createTableIfNotExists(connectionSource, Desktop.class);
			}
			if (oldVersion < 9) {
				// From version 1 or 2 the Dashboard ALTERs are skipped, and only the
				// UnreadNotificationStat column is added.
				if(oldVersion > 2){
					alter(db, "ALTER TABLE Dashboard ADD COLUMN group_name_en varchar");
					alter(db, "ALTER TABLE Dashboard ADD COLUMN name_en varchar");
				}
				alter(db, "ALTER TABLE UnreadNotificationStat ADD COLUMN moduleName_en varchar");
			}
			if (oldVersion < 10) {
				alter(db, "ALTER TABLE Contact ADD COLUMN zx_id INTEGER");
			}
			if (oldVersion < 11) {
				alter(db, "ALTER TABLE Contact ADD COLUMN orderby INTEGER");
				// commit writes the value synchronously, before the next step runs.
				preferences.edit().putInt("SQLiteDatabase", 12).commit();
			}
			if (oldVersion < 12) {
				// createTableIfNotExists leaves an existing ScheduleMap table untouched, so
				// running this step again changes nothing.
				TableUtils.createTableIfNotExists(connectionSource, ScheduleMap.class);
			}
		}catch(Exception e){
			// A failing table step skips all later steps. The preference is still written
			// for databases older than 11, whichever step failed.
			if(oldVersion < 11){
				preferences.edit().putInt("SQLiteDatabase", 12).commit();
			}
			e.printStackTrace();
		}
	}

	// A failing ALTER (e.g. its table is missing) is printed, and the later steps still run.
	private void alter(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D findDao(Class<T> type) throws SQLException {
		// The cache lookup and the getDao call sit under one lock on the helper, so concurrent
		// callers add at most one DAO per class.
		synchronized (this) {
			Dao<T, ?> dao = null;
			for (Dao<?, ?> t : daos) {
				if (type.equals(t.getDataClass())) {
					dao = (Dao<T, ?>) t;
					break;
				}
			}

			if (dao == null) {
				dao = getDao(type);
				daos.add(dao);
			}
			return (D) dao;
		}
	}
}
