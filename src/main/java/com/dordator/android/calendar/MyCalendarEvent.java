package com.dordator.android.calendar;

/**
 * An event to put into the phone's calendar (CalendarManager.insertMobileOaEvent). Times are
 * milliseconds since the epoch; allDay and hasAlarm are 1 for yes, 0 for no; previousMinutes is
 * how long before the start the reminder fires.
 */
public class MyCalendarEvent {
    public String title;
    public String description;
    public String location;
    public long startTime;
    public long endTime;
    public int allDay;
    public int hasAlarm;
    public int previousMinutes;
}
