package com.dordator.android.calendar.caldav.xml;

import com.dordator.android.calendar.caldav.model.CalendarEvent;
import com.dordator.android.utility.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answer to REPORT calendar-multiget: one CalendarEvent per response with its href,
 * uri, eTag and calendar-data, the iCalendar text parsed (CalendarEvent.parseCalendarData). A
 * response whose data holds no VEVENT or cannot be parsed is left out.
 */
public class EventHandler extends DavHandler {

    private static final String TAG = "EventHandler";

    public List<CalendarEvent> eventList = new ArrayList<CalendarEvent>();

    private final URI calendarURL;
    private CalendarEvent current;

    public EventHandler(URI calendarURL) {
        this.calendarURL = calendarURL;
    }

    @Override
    protected void onStart(String name) {
        if ("response".equals(name)) {
            current = new CalendarEvent();
        }
    }

    @Override
    protected void onEnd(String name, String text) {
        if (current == null) {
            return;
        }
        if ("href".equals(name) && parentIs("response")) {
            current.href = text;
        } else if ("getetag".equals(name)) {
            current.eTag = text;
        } else if ("calendar-data".equals(name)) {
            current.calendarData = text;
        } else if ("response".equals(name)) {
            if (current.href != null && current.calendarData != null && current.calendarData.length() > 0) {
                current.uri = calendarURL.resolve(current.href);
                current.calendarURI = calendarURL;
                try {
                    current.parseCalendarData();
                    if (current.hasEvent) {
                        eventList.add(current);
                    }
                } catch (Exception e) {
                    Log.log(TAG, e);
                }
            }
            current = null;
        }
    }
}
