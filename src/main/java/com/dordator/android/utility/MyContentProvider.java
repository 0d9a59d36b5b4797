/*
 * Looks up a single Contact or Department row by its ID through the Android content provider
 * interface. query matches the incoming URI against the two patterns from buildUriMatcher and
 * takes the trailing numeric ID from it. It then passes the table name and an ID condition to
 * buildQuery. That strict SQLiteQueryBuilder runs against the readable database that onCreate got
 * from DatabaseHelper, with any caller selection combined with the ID condition.
 */
package com.dordator.android.utility;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dordator.android.db.DatabaseHelper;

/**
 * 上下文数据提供者
 */
public class MyContentProvider extends ContentProvider {

	/**
	 * Assigned in onCreate, so query only works once the provider has been created.
	 */
	private DatabaseHelper dbhelper;
	// 联系人表
	private static final String TABLE_C = "Contact/#";
	// 部门表
	private static final String TABLE_D = "Department/#";
	// URI 匹配常量
	private static final int TEST_C = 100;
	/**
	 * Match codes for Contact/# and Department/#; any other URI gives NO_MATCH, which falls to the
	 * default branch, and query returns a null cursor.
	 */
	private static final int TEST_D = 101;

	@Override
	public boolean onCreate() {
		// 要用getContext() 来获取 Context
		dbhelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	// 按 Uri 中的 ID 查询联系人或部门，返回 Cursor 对象
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cursor = null;
		switch (buildUriMatcher().match(uri)) {
		case TEST_C:// contact
			// 将这个 ID与其他参数拼接起来
			String values_Contact = "zx_id=" + ContentUris.parseId(uri);
			// An empty selection is turned into null so only the ID condition filters rows; a
			// non-empty one is ANDed with that condition by the builder.
			cursor = buildQuery("Contact", values_Contact).query(db, projection,
					!TextUtils.isEmpty(selection) ? selection : null, selectionArgs,
					(String) null, (String) null, sortOrder);
			break;
		case TEST_D:// Department
			// 将这个 ID与其他参数拼接起来
			String values_Department = "deptID=" + ContentUris.parseId(uri);
			cursor = buildQuery("Department", values_Department).query(db, projection,
					!TextUtils.isEmpty(selection) ? selection : null, selectionArgs,
					(String) null, (String) null, sortOrder);
			break;
		default:
			break;
		}
		return cursor;
	}

	private static SQLiteQueryBuilder buildQuery(String table, String idWhere) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);
		// Strict mode makes the builder check the caller's selection so that it cannot close the
		// parentheses around it and get past the appended ID condition.
		builder.setStrict(true);
		builder.appendWhere(idWhere);
		return builder;
	}

	// 利用Uri 匹配器来匹配
	static UriMatcher buildUriMatcher() {
		// Accepts only the one fixed authority with a path of a table name followed by a single
		// numeric segment.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.callelin.MobileOA.MyContentProvider", TABLE_C, TEST_C);
		matcher.addURI("com.callelin.MobileOA.MyContentProvider", TABLE_D, TEST_D);
		return matcher;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
