/*
 * Manages one local calendar account in the system calendar provider, along with events and
 * reminders in it. checkAndAddCalendarAccount looks up the account by fixed name and local account
 * type and creates it if missing, and insertMobileOaEvent uses the resulting id to insert an event
 * plus an optional alert reminder. getFirstMobileOaCalendar, addMobileOaCalendar,
 * insertMobileOaEvent and checkEventExist check the calendar permission at runtime. When it is
 * missing they request it with request code 1 and return a failure value at once, so the caller
 * has to try again after the grant. The other methods assume the permission is already held.
 */
package com.dordator.android.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import com.dordator.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarManager {

    /**
     * All three names share one value. The account name is used to match the account in lookups,
     * as the owner account, and in the sync-adapter query parameters.
     */
    private static String CALENDARS_ACCOUNT_NAME = "移动办公";
    private static String CALENDARS_NAME = "移动办公";
    private static String CALENDARS_DISPLAY_NAME = "移动办公";

    /**
     * 判断移动办公账号的状态
     * @return  -1：出错，其他为账号id值
     */
    public long checkAndAddCalendarAccount(Activity act) {
        long oldId = getFirstMobileOaCalendar(act);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addMobileOaCalendar(act);
            if (addId >= 0) {
                return checkAndAddCalendarAccount(act);
            } else {
                return -1;
            }
        }
    }

    /**
     * 得到移动办公的账号id
     * @param act
     * @return  -1：无移动办公账号， 其他为账号id值
     */
    public long getFirstMobileOaCalendar(Activity act){
        try {
            ContentResolver cr = act.getContentResolver();
            Uri uri = CalendarContract.Calendars.CONTENT_URI;

            // 运行时权限检查
            int permissionCheck = ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_CALENDAR);
            // This -1 looks the same as "no account", so checkAndAddCalendarAccount then goes on
            // to try creating one.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, new String[] { Manifest.permission.READ_CALENDAR }, 1);
                return -1;
            }
            // Both values are passed as selection arguments. If several calendars match, only the
            // first row's _ID is returned.
            Cursor cursor = cr.query(uri, null, "((" + CalendarContract.Calendars.ACCOUNT_NAME
                    + " = ?) AND (" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?))",
                    new String[] { CALENDARS_ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL }, null);
            try {
                if (cursor.moveToNext()) {
                    return cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                } else {
                    return -1;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 根据同步ID得到日历id
     * @param context
     * @param eventStrID
     * @return  -1：无对应日历， 其他为日历id值
     */
    @SuppressLint("MissingPermission")
    public long getCalendarId(Context context,String eventStrID) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;

        Cursor cursor = cr.query(uri, null, "(" + CalendarContract.Calendars._SYNC_ID + " = ?)",
                new String[]{eventStrID}, null);
        try {
            if( cursor.getCount() == 0 ){
                return -1;
            } else {
                if( cursor.moveToNext() ){
                    return cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                }
            }
        } finally {
            cursor.close();
        }
        return -1;
    }

    // 日历中所有事件的id
    @SuppressLint("MissingPermission")
    public List<Integer> getAllCalendarEventID(Context context,String eventStrID) {
        List<Integer> retId = new ArrayList<>();
        try {
            long calId = getCalendarId(context,eventStrID);
            if (calId == -1) {
                return retId;
            }
            ContentResolver cr = context.getContentResolver();
            Uri uri = CalendarContract.Events.CONTENT_URI;

            // DELETED = 0 skips rows that the provider has marked deleted but not yet purged.
            Cursor cursor = cr.query(uri, null, "(" + CalendarContract.Events.CALENDAR_ID
                    + " = ? and " + CalendarContract.Events.DELETED + " = 0)",new String[] { ""+calId }, null);
            try {
                if (cursor.getCount() == 0) {
                    return retId;
                }
                while (cursor.moveToNext()) {
                    retId.add(cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID)));
                }
            } finally {
                cursor.close();
            }
            return retId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retId;
    }

    //所有的同步ID
    @SuppressLint("MissingPermission")
    public List<String> getAllCalendarSyncID(Context context, String eventStrID) {
        List<String> retId = new ArrayList<>();
        try {
            long calId = getCalendarId(context,eventStrID);
            if (calId == -1) {
                return retId;
            }
            ContentResolver cr = context.getContentResolver();
            Uri uri = CalendarContract.Events.CONTENT_URI;

            Cursor cursor = cr.query(uri, null, "(" + CalendarContract.Events.CALENDAR_ID
                    + " = ? and " + CalendarContract.Events.DELETED + " = 0)",new String[] { ""+calId }, null);
            try {
                if (cursor.getCount() == 0) {
                    return retId;
                }
                while (cursor.moveToNext()) {
                    retId.add(cursor.getString(cursor.getColumnIndex(CalendarContract.Events._SYNC_ID)));
                }
            } finally {
                cursor.close();
            }
            return retId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retId;
    }

    // 按同步ID删除事件
    @SuppressLint("MissingPermission")
    public int deleteEventBySyncId(Context context, String syncId) {

        ContentResolver cr = context.getContentResolver();
        int rowsDeleted = 0;
        rowsDeleted = cr.delete(CalendarContract.Events.CONTENT_URI, "(" + CalendarContract.Events._SYNC_ID + " = ?)",new String[]{syncId});
        return rowsDeleted;
    }

    /**
     * 添加移动办公的日历账号
     * @param act
     * @return 成功-日历账号id 失败-1
     */
    public long addMobileOaCalendar (Activity act) {

        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, act.getResources().getColor(R.color.schedule_title_text_blue));
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // 运行时权限检查
        int permissionCheck = ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_CALENDAR);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act, new String[] { Manifest.permission.WRITE_CALENDAR }, 1);
            return -1;
        }
        // The provider accepts new Calendars rows only from a sync adapter, so the URI carries
        // CALLER_IS_SYNCADAPTER together with the account name and type.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = act.getContentResolver().insert(calendarUri, value);
        // parseId reads the numeric last path segment of the returned row URI.
        return result == null ? -1 : ContentUris.parseId(result);

    }

    /**
     * 添加日历事件
     * @param act
     * @param event
     * @return  -1: 移动办公账号添加失败、日历项或提醒添加失败、需要申请权限，其他: 事件id值
     */
    public long insertMobileOaEvent(Activity act, MyCalendarEvent event) {
        if( act == null ) return -1;
        long calId = checkAndAddCalendarAccount(act);
        if (calId < 0) {
            return -1;
        }
        long returnId = -1;
        ContentResolver cr = act.getContentResolver();
        ContentValues value = new ContentValues();
        //主要信息
        value.put(CalendarContract.Events.TITLE, event.title);
        value.put(CalendarContract.Events.DESCRIPTION, event.description);
        value.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        value.put(CalendarContract.Events.ALL_DAY,event.allDay);
        value.put(CalendarContract.Events.CALENDAR_ID, calId); //要添加到的日历账号

        //时间信息
        TimeZone timeZone = TimeZone.getDefault();
        // All-day events are stored in UTC with their local wall-clock fields kept by calToUTC.
        // The end gets 86400000 ms (one day) added before conversion. Example: start and end both
        // at local midnight of the same day give DTSTART at that day's 00:00 UTC and DTEND at the
        // next day's 00:00 UTC, so the event covers one whole day.
        if (event.allDay == 1) {
            value.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID());
            value.put(CalendarContract.Events.DTSTART, calToUTC(event.startTime));
            value.put(CalendarContract.Events.DTEND, calToUTC(event.endTime+86400000L));
        } else {
            value.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
            value.put(CalendarContract.Events.DTSTART, event.startTime);
            value.put(CalendarContract.Events.DTEND, event.endTime);
        }

        // 运行时权限检查
        int permissionCheck = ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_CALENDAR);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act, new String[] { Manifest.permission.WRITE_CALENDAR }, 1);
            return -1;
        }

        //插入事件
        Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, value);
        if (eventUri == null) {
            return returnId;
        }

        //事件ID值
        returnId = Long.parseLong(eventUri.getLastPathSegment());
        // The reminder fires previousMinutes before the start. If its insert fails, -1 is returned
        // even though the event row was already inserted.
        if (event.hasAlarm == 1) {
            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, returnId);
            reminders.put(CalendarContract.Reminders.MINUTES, event.previousMinutes);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri uri = act.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminders);
            if (uri == null) {
                return -1;
            }
        }
        return returnId;
    }

    /**
     * 删除移动办公的所有事件
     * @param act
     * @return 受影响的行数
     */
    public int deleteAll(Activity act,int calendarId) {
        Uri deleteUri = null;
        deleteUri = CalendarContract.Events.CONTENT_URI;
        deleteUri = deleteUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        int rows = act.getContentResolver().delete(deleteUri, CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{""+calendarId});
        return rows;
    }

    /**
     * 删除移动办公的事件
     *
     * @param context
     * @param eventId
     * @return 成功：受影响的行数，失败：-1
     */
    @SuppressLint("MissingPermission")
    public int deleteEvent(Context context, long eventId) {
        Uri deleteUri = null;
        deleteUri = CalendarContract.Events.CONTENT_URI;
        try {
            int rows = context.getContentResolver().delete(deleteUri, CalendarContract.Events._ID + " = ?", new String[]{eventId + ""});
            return rows;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     *   判断事件是否存在
     * @param act
     * @param eventId
     * @return 0：不存在，1：存在
     */
    public int checkEventExist(Activity act, long eventId) {
        try {
            ContentResolver cr = act.getContentResolver();
            Uri uri = CalendarContract.Events.CONTENT_URI;

            // 运行时权限检查
            int permissionCheck = ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_CALENDAR);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, new String[] { Manifest.permission.READ_CALENDAR }, 1);
                return 0;
            }
            Cursor cursor = cr.query(uri, null, "(" + CalendarContract.Events._ID + " = ?)",
                    new String[]{"" + eventId}, null);
            final int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the year, month, day, hour, minute and second in the default time zone and sets the
     * same fields in UTC, with milliseconds set to 0. Example: at UTC+8, local 00:00 becomes 00:00
     * UTC of the same day, which is 8 hours later in epoch millis.
     */
    private long calToUTC(long cal) {
        Calendar calendarInst = Calendar.getInstance();
        calendarInst.setTimeInMillis(cal);


        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        utcCal.set(calendarInst.get(Calendar.YEAR),
                calendarInst.get(Calendar.MONTH),
                calendarInst.get(Calendar.DAY_OF_MONTH),
                calendarInst.get(Calendar.HOUR_OF_DAY),
                calendarInst.get(Calendar.MINUTE),
                calendarInst.get(Calendar.SECOND));
        utcCal.set(Calendar.MILLISECOND, 0);
        return utcCal.getTimeInMillis();
    }
}
