/*
 * Opens the SQLite database Contact.db at version 1 through ORMLite and keeps one shared helper in
 * a static field. Callers must call getInstance(Context) first; after that the no-argument
 * getInstance returns the same object. onCreate builds the Contact and Dept tables, and findDao
 * hands out DAOs for them, caching one DAO per entity class.
 */
package com.dordator.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.utility.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactSQLiteOpenHelper extends OrmLiteSqliteOpenHelper{
	public final String TAG = "ContactSQLiteOpenHelper";
	public static final String DATABASE_NAME = "Contact.db";
	public static final int DATABASE_VERSION = 1;
	private Context mContext;
	private final List<Dao<?, ?>> daos = new ArrayList<Dao<?, ?>>();
	private static ContactSQLiteOpenHelper databaseHelper = null;
	/**
	 * Builds the shared helper on the first call only; later calls ignore the context passed in
	 * and return the existing helper.
	 */
	public static ContactSQLiteOpenHelper getInstance(Context  context){
		if(databaseHelper == null){
			databaseHelper = new ContactSQLiteOpenHelper(context);
		}
		return databaseHelper;		
	}
	/**
	 * Returns null until getInstance(Context) has run, and again after myClose.
	 */
	public static ContactSQLiteOpenHelper getInstance(){
		return databaseHelper;		
	}
	private ContactSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		Log.log(TAG, "createDB创建数据库成功");
		try {
			TableUtils.createTableIfNotExists(connectionSource, Contact.class);
			TableUtils.createTableIfNotExists(connectionSource, Dept.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D findDao(Class<T> type) throws SQLException {
		// The cache lookup and the getDao call share one lock on the helper, so two threads asking
		// for the same class add at most one DAO to the list.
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
	/**
	 * Only clears the static reference, so the next getInstance(Context) constructs a new helper.
	 */
	public void myClose() {
		this.databaseHelper = null;
	}
}
