package com.dordator.android.model;

/**
 * One schedule entry of the desktop's schedule strip; is_allday "0" for a timed entry.
 */
public class DeskMeetingEntity {
    public String schedule_name;
    public String schedule_start_time;
    public String schedule_end_time;
    public String schedule_place;
    public String is_allday;
    public String url;
}
