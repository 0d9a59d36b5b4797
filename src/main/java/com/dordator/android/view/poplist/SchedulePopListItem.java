package com.dordator.android.view.poplist;

/**
 * One row of a CenterPopList: the text it shows.
 */
public class SchedulePopListItem {

    public String title;

    public SchedulePopListItem(String title) {
        this.title = title;
    }
}
