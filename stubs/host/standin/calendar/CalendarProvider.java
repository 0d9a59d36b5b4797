/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which Robolectric
 * leaves out: the Calendars, Events and Reminders tables of CalendarContract in an SQLite database,
 * with the columns the app reads and writes. A test registers it with
 * Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY).
 */
package standin.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

public class CalendarProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// Unlike the platform calendar provider, this stub checks no calendar permission and
		// builds no Instances table, so a query on an instances URI fails with no such table.
		db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Calendars.ACCOUNT_NAME + ", " + Calendars.ACCOUNT_TYPE + ", " + Calendars.NAME + ", "
				+ Calendars.CALENDAR_DISPLAY_NAME + ", " + Calendars.CALENDAR_COLOR + ", " + Calendars.CALENDAR_COLOR_KEY + ", "
				+ Calendars.CALENDAR_ACCESS_LEVEL + ", " + Calendars.OWNER_ACCOUNT + ", " + Calendars.CALENDAR_TIME_ZONE + ", "
				+ Calendars.CAN_ORGANIZER_RESPOND + ", " + Calendars.SYNC_EVENTS + ", " + Calendars.VISIBLE + ", "
				+ Calendars._SYNC_ID + ")");
		db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Events.CALENDAR_ID + ", " + Events.TITLE + ", " + Events.DESCRIPTION + ", " + Events.EVENT_LOCATION + ", "
				+ Events.DTSTART + ", " + Events.DTEND + ", " + Events.ALL_DAY + ", " + Events.EVENT_TIMEZONE + ", "
				+ Events._SYNC_ID + ", " + Events.SYNC_DATA1 + ", " + Events.DELETED + " INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Reminders.EVENT_ID + ", " + Reminders.METHOD + ", " + Reminders.MINUTES + ")");
		return true;
	}

	/** The table a URI names (content://com.android.calendar/events[/id]). */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/** The selection, narrowed to the row when the URI ends with an id. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rows go in as given, where the platform provider refuses an event without a start time
		// or time zone.
		long id = db.insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// The platform provider answers with a MIME type for its URIs; this stub always gives
		// null.
		return null;
	}
}
