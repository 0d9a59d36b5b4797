/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * leaves out: the raw contacts and their data rows (ContactsContract) in an SQLite database, with
 * the lookups the app makes (a number through Phone.CONTENT_FILTER_URI, raw contacts and contacts
 * by id). A test registers it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i);
		}
		db.execSQL(data.append(")").toString());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("raw_contacts")) {
			// The values are ignored and each raw contact becomes its own contact, with its id as
			// contact_id; the platform provider joins raw contacts of one person into one contact.
			long id = db.insert("raw_contacts", "contact_id", new ContentValues());
			ContentValues c = new ContentValues();
			c.put("contact_id", id);
			db.update("raw_contacts", c, "_id=?", new String[] {String.valueOf(id)});
			return ContentUris.withAppendedId(uri, id);
		}
		if (table.equals("data")) {
			return ContentUris.withAppendedId(uri, db.insert("data", null, values));
		}
		throw new IllegalArgumentException("unknown uri " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPath();
		if (path.startsWith("/data/phones/filter/")) {
			// the contacts that hold this number
			return db.rawQuery("SELECT DISTINCT r.contact_id AS contact_id FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
					+ " WHERE d.mimetype = ? AND d.data1 = ?", new String[] {Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()});
		}
		if (path.equals("/raw_contacts")) {
			return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
		}
		if (path.equals("/contacts")) {
			return db.query("(SELECT DISTINCT contact_id AS _id, NULL AS photo_id FROM raw_contacts)", projection, selection, selectionArgs, null, null, sortOrder);
		}
		if (path.equals("/data")) {
			return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		}
		throw new IllegalArgumentException("unknown uri " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
