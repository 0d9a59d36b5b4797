/*
 * Describes one calendar collection and creates or finds its matching row in the Android Calendar
 * provider. createCalendar inserts a visible, read-only, syncing calendar owned by the given
 * account, keyed by uri in _SYNC_ID, and getCalendarId later finds that row by the same key.
 * CalendarEvent.getCalendarId searches the same column, so an event's calendarURI must equal this
 * uri for the event to land in this calendar. Colour strings are cut to a form Color.parseColor
 * accepts before they are stored.
 */
package com.dordator.android.calendar.caldav.model;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.dordator.android.LogManager.CommonLogManager;

import java.net.URI;
import java.util.TimeZone;

/**
 * Lint's missing-permission check is silenced here too, so callers must hold the calendar
 * permissions the provider calls need.
 */
@SuppressLint("MissingPermission")
public class DavCalendar {
    private static final String TAG = "DavCalendar";
    public String href;
    public String displayname;
    /**
     * Colour string in #RRGGBB or #RRGGBBAA form, cut down by getCalendarColorWithoutAlpha before
     * use.
     */
    public String calendarColor;
    public String cTag;
    /**
     * Key stored as this calendar's _SYNC_ID and used again by getCalendarId.
     */
    public URI uri;

    @Override
    public String toString() {
        return "DavCalendar{" +
                "href='" + href + '\'' +
                ", displayname='" + displayname + '\'' +
                ", calendarColor='" + calendarColor + '\'' +
                ", cTag='" + cTag + '\'' +
                ", uri=" + uri +
                '}';
    }

    /**
     * Needs a non-null uri. The row is inserted through the sync-adapter URI for the account, and
     * the result URI is only logged.
     */
    public void createCalendar(Context context, Account account) {
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar");
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues values = new ContentValues();
        values.put( CalendarContract.Calendars._SYNC_ID, uri.toString() );
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...SYNC_ID = " + uri.toString() );
        values.put( CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...ACCOUNT_NAME = " + account.name );
        values.put( CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...ACCOUNT_TYPE = " + account.type );
        values.put( CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...OWNER_ACCOUNT = " + account.name );
        values.put( CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayname);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...CALENDAR_DISPLAY_NAME = " + displayname );
        // VISIBLE 1 shows the calendar's events in calendar apps; SYNC_EVENTS below keeps the
        // calendar in sync.
        values.put( CalendarContract.Calendars.VISIBLE, 1);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...VISIBLE = 1" );
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", so a trailing alpha pair is
        // stripped first. For example, "#RRGGBBAA" becomes "#RRGGBB"; "#RRGGBB" stays as it is.
        // A calendar without a colour on the server (an empty calendar-color) gets none.
        if (!TextUtils.isEmpty(calendarColor)) {
            values.put( CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor(this.getCalendarColorWithoutAlpha()));
        }
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...CALENDAR_COLOR = " + this.getCalendarColorWithoutAlpha() );
        values.put( CalendarContract.Calendars.CALENDAR_COLOR_KEY, "");
        // CAL_ACCESS_READ gives users and other apps read-only access to this calendar.
        values.put( CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
        values.put( CalendarContract.Calendars.SYNC_EVENTS, 1);
        // The calendar's zone is the device's default zone at the time of creation.
        values.put( CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...CALENDAR_TIME_ZONE = " + timeZone.getID() );

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // The provider accepts inserts into Calendars only from a sync adapter, so these query
        // parameters are required.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,"true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();

        Uri insertResult = context.getContentResolver().insert( calendarUri, values);
        CommonLogManager.getInstance().logInfo(TAG, "createCalendar...insert result = " + insertResult );
        if ( insertResult != null ) {
            ContentUris.parseId(insertResult);
        }
    }

    /**
     * Returns the _ID of the first Calendars row whose _SYNC_ID equals uri, or -1 when none
     * matches.
     */
    public long getCalendarId(Context context) {

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;

        String clause = "(_sync_id = ?)";
        Cursor calendarCursor = context.getContentResolver().query(calendarUri, null, clause ,new String[]{this.uri.toString()}, null);
        if ( calendarCursor.getCount() == 0 ) {
            calendarCursor.close();
            return -1;
        }
        while (calendarCursor.moveToNext()) {
            long calID = calendarCursor.getLong(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
            calendarCursor.close();
            return calID;
        }
        calendarCursor.close();

        return -1L;
    }

    /**
     * Drops the alpha pair of a "#RRGGBBAA" colour and returns any other form, such as "#RRGGBB",
     * as it is. calendarColor must be non-null, or this throws.
     */
    public String getCalendarColorWithoutAlpha() {
        // Length 9 is a # plus eight hex digits; substring(0, 7) keeps the # and the first six
        // digits.
        return this.calendarColor.length() == 9 ? this.calendarColor.substring(0, 7) : this.calendarColor;
    }
}
