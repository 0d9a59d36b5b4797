/*
 * Holds one CalDAV event and mirrors it into the Android Calendar provider. parseCalendarData
 * reads the iCalendar text in calendarData with ical4j and fills the private start, end, time
 * zone, text and alarm fields. insertEvent and updateEvent then write those fields as an Events
 * row and, when alarmMinutes is positive, a Reminders row. Rows are found by _SYNC_ID: the event
 * by uri and its host calendar by calendarURI, so both must be set before any provider call, and
 * parseCalendarData must run before insertEvent or updateEvent. The eTag is kept in SYNC_DATA1, so
 * getLocalEventTag can read back the value last stored.
 */
package com.dordator.android.calendar.caldav.model;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.io.StringReader;
import java.net.URI;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;

/**
 * Lint's missing-permission check is silenced for the whole class, so callers must already hold
 * the calendar read and write permissions that these provider calls need.
 */
@SuppressLint( "MissingPermission" )
public class CalendarEvent {
    private static final String TAG = "CalendarEvent";
    /**
     * Raw iCalendar text; parseCalendarData builds from it and throws if the text can't be parsed.
     */
    public String calendarData;
    /**
     * Entity tag written to SYNC_DATA1 on insert and update, and read back through
     * getLocalEventTag.
     */
    public String eTag;
    public String href;
    /**
     * Key of the event row: its string form is stored in, and matched against, Events._SYNC_ID.
     */
    public URI uri;
    public String summary;

    /**
     * Set true by parseCalendarData once it meets a VEVENT; it is only ever assigned true there.
     */
    public boolean hasEvent;
    /**
     * Key of the host calendar, matched against Calendars._SYNC_ID by getCalendarId.
     */
    public URI calendarURI;

    /**
     * Zone ID used to read both the start and end digits, and stored as EVENT_TIMEZONE.
     */
    private String startTimeZone;
    private String startDate;
    private String endDate;
    /**
     * Start and end as epoch milliseconds in decimal strings, which are put into DTSTART and
     * DTEND.
     */
    private String startTimeMillis;
    private String endTimeMillis;
    private String description;
    private String location;
    /**
     * Minutes before the start for the reminder; 0 means insertEvent and updateEvent add none.
     */
    private int alarmMinutes;
    private boolean allDay;

    /**
     * Every VEVENT in the data is visited, and each pass overwrites the same fields, so with
     * several events the last one's values remain. Throws if the text can't be parsed or a date
     * string is shorter than the fixed positions read below.
     */
    public void parseCalendarData() throws Exception {
        StringReader sin = new StringReader(calendarData);
        CalendarBuilder builder = new CalendarBuilder();
        net.fortuna.ical4j.model.Calendar calendar;

        // new VEvent object will be created, using ical4j
        calendar = builder.build(sin);
        ComponentList calendarComponents = calendar.getComponents("VEVENT");
        Iterator iterator = calendarComponents.iterator();
        while ( iterator.hasNext() ) {
            hasEvent = true;
            VEvent vEvent = (VEvent)iterator.next();

            startDate = vEvent.getStartDate().getValue();
            Parameter parameter = vEvent.getStartDate().getParameter(Parameter.VALUE);
            if (parameter != null) {
                if ( "DATE".equals(parameter.getValue()) ) {
                    allDay = true;
                    // A DATE value is only yyyyMMdd, so T000000Z is appended to give it the
                    // date-time shape, letting the digit parsing below read it as midnight.
                    startDate = startDate + "T000000Z";
                }
            }

            Parameter startPara = vEvent.getStartDate().getParameter(Parameter.TZID);
            if (startPara != null) {
                startTimeZone = startPara.getValue();
            } else {
                // With no TZID a value ending in 'Z' is UTC, otherwise the device's default zone is
                // used. The digits below are read in that zone.
                startTimeZone  = vEvent.getStartDate().getValue().endsWith("Z") ? "UTC" : TimeZone.getDefault().getID();
            }

            // An empty zone ID skips the field-by-field parse and lets ical4j's DateTime parse the
            // whole string instead.
            if(  !startTimeZone.equals("") ) {
                Calendar beginTime = GregorianCalendar.getInstance(TimeZone.getTimeZone(startTimeZone));
                // Fixed positions of yyyyMMddTHHmmss: 0-3 year, 4-5 month, 6-7 day, 8 the T, 9-10
                // hour, 11-12 minute, 13-14 second. Calendar months are zero-based, so a month
                // field of 01 becomes 0.
                int year   = Integer.parseInt( startDate.substring( 0, 4 ) );
                int month  = Integer.parseInt( startDate.substring( 4, 6 ) ) - 1;
                int day    = Integer.parseInt( startDate.substring( 6, 8 ) );

                int hour   = Integer.parseInt( startDate.substring( 9,11 ) );
                int minute = Integer.parseInt( startDate.substring( 11, 13) );
                int second = Integer.parseInt( startDate.substring( 13, 15) );

                beginTime.set( year, month, day, hour, minute, second );
                // getInstance starts from the current time, so its milliseconds must be cleared or
                // they would be carried into the result.
                beginTime.set(Calendar.MILLISECOND, 0);

                startTimeMillis = (beginTime.getTimeInMillis() + "");
            } else {
                startTimeMillis = ( new DateTime( startDate ) .getTime() + "" );
            }

            // The end is parsed from its digits only for timed events. For all-day events the span
            // between the start and end dates is added to startTimeMillis.
            if ( allDay == false ) { // if all day event then no endDate
                // The end value is read in the start's zone, not from any TZID of its own.
                endDate = vEvent.getEndDate().getValue();

                if(  !startTimeZone.equals("") ) {
                    Calendar endTime = GregorianCalendar.getInstance(TimeZone.getTimeZone(startTimeZone));
                    int year   = Integer.parseInt( endDate.substring( 0, 4 ) );
                    int month  = Integer.parseInt( endDate.substring( 4, 6 ) ) - 1;
                    int day    = Integer.parseInt( endDate.substring( 6, 8 ) );

                    int hour   = Integer.parseInt( endDate.substring( 9, 11 ) );
                    int minute = Integer.parseInt( endDate.substring( 11, 13) );
                    int second = Integer.parseInt( endDate.substring( 13, 15) );

                    endTime.set(year, month, day, hour, minute, second);
                    endTime.set(Calendar.MILLISECOND, 0);
                    endTimeMillis = (endTime.getTimeInMillis() + "");
                } else {
                    endTimeMillis = ((new DateTime(endDate)).getTime() + "");
                }
            } else if (vEvent.getEndDate() == null) {
                // With neither DTEND nor DURATION an all-day event lasts one day.
                endTimeMillis = (Long.parseLong(startTimeMillis) + 86400000L) + "";
            } else {
                // Span example: start and end dates two days apart differ by 172800000 ms, which
                // is added to the start computed above.
                endTimeMillis = (Long.parseLong(startTimeMillis) + vEvent.getEndDate().getDate().getTime()
                        - vEvent.getStartDate().getDate().getTime()) + "";
            }

            // Properties missing from the VEVENT leave these fields with whatever value they
            // already had.
            if(vEvent.getSummary()!=null) {
                summary = vEvent.getSummary().getValue();
            }
            if(vEvent.getDescription()!=null) {
                description = vEvent.getDescription().getValue();
            }
            if(vEvent.getLocation()!=null) {
                location    = vEvent.getLocation().getValue();
            }

            if ( vEvent.getAlarms().size() > 0) {
                // Only the first alarm is used; the trigger string is read just for the log line
                // below.
                String trigger =  ( ( VAlarm ) vEvent.getAlarms().get( 0 ) ).getTrigger().toString();
                Dur dur = ((VAlarm)vEvent.getAlarms().get(0)).getTrigger().getDuration();

                // An absolute trigger has no duration and leaves alarmMinutes as it was.
                if ( dur != null ) {
                    int minutes = dur.getMinutes();
                    int hours   = dur.getHours();
                    int days    = dur.getDays();
                    // Example: a duration of 1 day, 2 hours and 30 minutes gives 30 + 120 + 1440 =
                    // 1590.
                    alarmMinutes = minutes + 60 * hours + 60 * 24 * days;
                }

                Log.d(TAG, "trigger = " + trigger);
                Log.d(TAG, "alarmMinutes = " + alarmMinutes);
            }
        }
    }

    /**
     * Queries Calendars by calendarURI in _SYNC_ID and returns the _ID of the first matching row;
     * only one row is read, and -1 means no calendar has that key.
     */
    public long getCalendarId(Context context) {
        long calID = -1;
        ContentResolver contentResolver = context.getContentResolver();

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;

        String clause = "(_sync_id = ?)";
        Cursor calendarCursor = contentResolver.query(calendarUri, null, clause ,new String[]{ this.calendarURI.toString() }, null);
        if ( calendarCursor.getCount() == 0 ) { // calendar is not find in database by calendar uri then return -1
            calendarCursor.close();
            return calID;
        }
        while (calendarCursor.moveToNext()) {
            calID = calendarCursor.getLong(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
            break;
        }
        calendarCursor.close();

        return calID;
    }

    /**
     * Same lookup as getCalendarId but on Events, keyed by uri; the first row's _ID is returned,
     * or -1 when no row matches.
     */
    public long getEventId(Context context) {
        Long eventId = -1L;
        ContentResolver contentResolver = context.getContentResolver();

        Uri eventUri = CalendarContract.Events.CONTENT_URI;

        String clause = "(_sync_id = ?)";
        Cursor eventCursor = contentResolver.query(eventUri, null, clause ,new String[]{this.uri.toString()}, null);
        if ( eventCursor.getCount() == 0 ) {
            eventCursor.close();
            return -1L;
        }
        while (eventCursor.moveToNext()) {
            eventId = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events._ID));
            break;
        }
        eventCursor.close();

        return eventId;
    }

    /**
     * Returns SYNC_DATA1 of the first event row whose _SYNC_ID is uri, that is the eTag last
     * written by insertEvent or updateEvent, or null when no row matches.
     */
    public String getLocalEventTag(Context context) {
        String eTag = null;
        ContentResolver contentResolver = context.getContentResolver();

        Uri eventUri = CalendarContract.Events.CONTENT_URI;

        String clause = "(_sync_id = ?)";
        Cursor eventCursor = contentResolver.query(eventUri, null, clause ,new String[]{this.uri.toString()}, null);
        if ( eventCursor.getCount() == 0 ) {
            eventCursor.close();
            return null;
        }
        while (eventCursor.moveToNext()) {
            eTag = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.SYNC_DATA1));
            break;
        }
        eventCursor.close();
        return eTag;
    }

    /**
     * Returns the new event's _ID, or -1 when the host calendar isn't found, the event insert
     * returns null, or the reminder insert fails; in that last case the event row has already been
     * written.
     */
    public long insertEvent(Context context, Account account) {
        long eventID = -1;
        long calendarID = this.getCalendarId(context);
        if ( calendarID == -1 ) { // host calendar not find in database then exit
            return -1;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        // _SYNC_ID and SYNC_DATA1 are sync-adapter columns, which is why the insert below goes
        // through the sync-adapter URI.
        values.put(CalendarContract.Events._SYNC_ID, this.uri.toString());
        values.put(CalendarContract.Events.SYNC_DATA1, eTag);

        values.put(CalendarContract.Events.TITLE, summary);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        String allDayString = allDay ? "1" : "0";
        values.put(CalendarContract.Events.ALL_DAY, allDayString);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarID);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, startTimeZone);
        values.put(CalendarContract.Events.DTSTART, startTimeMillis);
        values.put(CalendarContract.Events.DTEND,   endTimeMillis);

        Uri updateUri = null;
        updateUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI, account.name, account.type);
        Uri eventEntry = contentResolver.insert(updateUri, values);
        if ( eventEntry == null ) {
            return -1;
        }
        // The returned row URI ends in the new _ID, so a last segment of 42 gives eventID 42.
        eventID = Long.parseLong(eventEntry.getLastPathSegment());

        // insert event alarm(reminder)
        if ( this.alarmMinutes > 0 ) {
            values = new ContentValues();                //new reminder vals
            values.put(CalendarContract.Reminders.EVENT_ID, eventID);
            values.put(CalendarContract.Reminders.MINUTES, alarmMinutes);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri reminderUri = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
            if ( reminderUri == null) {
                return -1;
            }
        }

        return eventID;
    }

    /**
     * Deletes every reminder whose event_id equals eventId and returns how many rows were removed.
     */
    private int deleteAlarm(Context context, long eventId) {
        int rows = 0;
        rows = context.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, "(event_id = ?)", new String[]{ eventId + "" });
        return rows;
    }

    /**
     * Rewrites all columns of the row found by getEventId, then replaces its reminders. Returns
     * the updated row count, or -1 when the host calendar is missing or the reminder insert fails.
     */
    public int updateEvent(Context context, Account account) {
        int rows = 0;
        long calendarID = this.getCalendarId(context);
        if ( calendarID == -1 ) { // host calendar not find in database then exit
            return -1;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        values.put(CalendarContract.Events._SYNC_ID, this.uri.toString());
        values.put(CalendarContract.Events.SYNC_DATA1, eTag);
        values.put(CalendarContract.Events.TITLE, summary);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        String allDayString = allDay ? "1" : "0";
        values.put(CalendarContract.Events.ALL_DAY, allDayString);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarID );
        values.put(CalendarContract.Events.EVENT_TIMEZONE, startTimeZone);
        values.put(CalendarContract.Events.DTSTART, startTimeMillis);
        values.put(CalendarContract.Events.DTEND,   endTimeMillis);

        // The update below matches on _id, so when no row has this uri the lookup gives -1, no row
        // is updated and rows stays 0.
        long eventID = this.getEventId(context);

        Uri updateUri = null;
        updateUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI, account.name, account.type);

        if (updateUri != null) {
            rows = contentResolver.update(updateUri, values, "(_id = ?)", new String[]{ eventID + "" } );
            // update alarm(reminder)
            deleteAlarm(context, eventID);
            // Old reminders were deleted first, so a changed alarm replaces the previous one
            // rather than adding a second, and an alarm of 0 leaves none.
            if ( this.alarmMinutes > 0 ) {
                values = new ContentValues();                //new reminder vals
                values.put(CalendarContract.Reminders.EVENT_ID, eventID);
                values.put(CalendarContract.Reminders.MINUTES, alarmMinutes);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                Uri reminderUri = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
                if ( reminderUri == null) {
                    return -1;
                }
            }

        } else {
            rows = -1;
        }

        return rows;
    }

    /**
     * True when at least one event row has uri as its _SYNC_ID, without reading any column.
     */
    public boolean checkEvent(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        Cursor calendarCursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, null, "(_sync_id = ?)",new String[]{String.valueOf(this.uri.toString())}, null);
        if ( calendarCursor.getCount() == 0 ) {
            calendarCursor.close();
            return false;
        }
        calendarCursor.close();

        return true;
    }

    /**
     * Deletes every event row whose _SYNC_ID is uri and returns the count; unlike insert and
     * update it uses the plain Events URI.
     */
    public int deleteEvent(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        String condition = "(_sync_id = ?)";
        int rows = contentResolver.delete(CalendarContract.Events.CONTENT_URI, condition, new String[]{ String.valueOf(this.uri.toString())});

        return rows;
    }

    /**
     * Marks the request as coming from a sync adapter for this account, which the provider
     * requires before sync columns can be written.
     */
    private static Uri asSyncAdapter(Uri uri, String account, String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,"true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }
}
