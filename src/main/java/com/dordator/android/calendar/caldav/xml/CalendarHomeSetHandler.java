package com.dordator.android.calendar.caldav.xml;

/**
 * Reads the answer to PROPFIND calendar-home-set: the href of the collection that holds the
 * user's calendars.
 */
public class CalendarHomeSetHandler extends DavHandler {

    public String href;

    @Override
    protected void onEnd(String name, String text) {
        if ("href".equals(name) && parentIs("calendar-home-set") && href == null) {
            href = text;
        }
    }
}
