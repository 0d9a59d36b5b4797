/*
 * Builds the event list from the element callbacks DavHandler sends. onStart opens a CalendarEvent
 * for each response and onEnd fills in its href and etag. When the response closes, the event is
 * kept only if it has a non-empty etag and resolves to a path that is not the calendar's own and
 * does not end in "/".
 */
package com.dordator.android.calendar.caldav.xml;

import com.dordator.android.calendar.caldav.model.CalendarEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answer to PROPFIND getetag (depth 1) on a calendar: one CalendarEvent (href, uri,
 * eTag, calendarURI) per event resource. The calendar collection itself is left out.
 */
public class CalendarEventHandler extends DavHandler {

    public List<CalendarEvent> eventList = new ArrayList<CalendarEvent>();

    private final URI calendarURL;
    private CalendarEvent current;

    public CalendarEventHandler(URI calendarURL) {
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
        // Elements outside a response are ignored.
        if (current == null) {
            return;
        }
        if ("href".equals(name) && parentIs("response")) {
            current.href = text;
        } else if ("getetag".equals(name)) {
            current.eTag = text;
        } else if ("response".equals(name)) {
            if (current.href != null && current.eTag != null && current.eTag.length() > 0) {
                URI uri = calendarURL.resolve(current.href);
                // For a calendar at /cal/work/, an href of /cal/work/ is dropped and
                // /cal/work/a.ics is kept.
                if (!uri.getPath().equals(calendarURL.getPath()) && !current.href.endsWith("/")) {
                    current.uri = uri;
                    current.calendarURI = calendarURL;
                    eventList.add(current);
                }
            }
            current = null;
        }
    }
}
