package com.dordator.android.calendar.caldav.xml;

import com.dordator.android.calendar.caldav.model.DavCalendar;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answer to PROPFIND (depth 1) on the calendar home: one DavCalendar per response whose
 * resourcetype holds a calendar element, with its href (and uri resolved against the home),
 * displayname, calendar-color and getctag.
 */
public class CalendarListHandler extends DavHandler {

    public List<DavCalendar> calendarList = new ArrayList<DavCalendar>();

    private final URI calendarSet;
    private DavCalendar current;
    private boolean isCalendar;

    public CalendarListHandler(URI calendarSet) {
        this.calendarSet = calendarSet;
    }

    @Override
    protected void onStart(String name) {
        if ("response".equals(name)) {
            current = new DavCalendar();
            isCalendar = false;
        } else if ("calendar".equals(name) && parentIs("resourcetype")) {
            isCalendar = true;
        }
    }

    @Override
    protected void onEnd(String name, String text) {
        if (current == null) {
            return;
        }
        if ("href".equals(name) && parentIs("response")) {
            current.href = text;
        } else if ("displayname".equals(name)) {
            current.displayname = text;
        } else if ("calendar-color".equals(name)) {
            current.calendarColor = text;
        } else if ("getctag".equals(name)) {
            current.cTag = text;
        } else if ("response".equals(name)) {
            if (isCalendar && current.href != null) {
                current.uri = calendarSet.resolve(current.href);
                calendarList.add(current);
            }
            current = null;
        }
    }
}
