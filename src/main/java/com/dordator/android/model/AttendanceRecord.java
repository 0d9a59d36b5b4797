package com.dordator.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One sign-in record of the day (AttendanceRecordResult.recordlist): when it was made
 * (record_time, yyyy-MM-dd HH:mm:ss; empty while not signed in), where (location, or location_bus
 * for a sign-in on the shuttle bus) and the remark the user added (mark).
 */
public class AttendanceRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    @SerializedName("record_time")
    private String recordTime;

    private String location;

    @SerializedName("location_bus")
    private String locationBus;

    private String mark;

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationBus() {
        return locationBus;
    }

    public String getMark() {
        return mark;
    }

    /**
     * A record counts as signed in once it has a time.
     */
    public boolean isSignedIn() {
        return recordTime != null && recordTime.trim().length() > 0;
    }

    /**
     * The time of day of the record, HH:mm; "" when not signed in.
     */
    public String getFormatRecordTime() {
        if (!isSignedIn()) {
            return "";
        }
        String time = recordTime.trim();
        int space = time.indexOf(' ');
        if (space >= 0) {
            time = time.substring(space + 1).trim();
        }
        return time.length() > 5 ? time.substring(0, 5) : time;
    }
}
