/*
 * Holds attendance settings that Gson reads from JSON, with snake_case keys mapped through
 * SerializedName, and every value kept as a string. The int getters parse those strings on each
 * call and fall back to a fixed default when parsing throws for any reason, including a null or
 * blank field, so callers always get a usable number.
 */
package com.dordator.android.model;

import com.google.gson.annotations.SerializedName;

public class AttendanceConfig {

    private String num;

    @SerializedName("display_area")
    private String displayArea;

    @SerializedName("is_show_device_icon")
    private String isShowDeviceIcon;

    private String scopes;

    /**
     * 当前考勤周期
     */
    @SerializedName("time_interval")
    private String timeInterval;

    @SerializedName("device_max_limit")
    private String deviceMaxLimit;
    /**
     * 判断跨天考勤时间
     */
    @SerializedName("cross_day_time")
    private String crossDayTime;

    public String getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Parses num on each call, e.g. "12" gives 12 while null, "" or "abc" give the default 10.
     */
    public int getNumInt() {
        int result = 10;
        try {
            result = Integer.parseInt(num);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Same parse-with-default rule as getNumInt; an unparsable displayArea yields 100.
     */
    public int getDisplayAreaInt() {
        int result = 100;
        try {
            result = Integer.parseInt(displayArea);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Defaults to 500; AttendanceLocation.getScopeInteger reads a getScopesInt from the first
     * config entry when a location has no radius of its own.
     */
    public int getScopesInt() {
        int result = 500;
        try {
            result = Integer.parseInt(scopes);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Shares the int-getter name pattern without an Int suffix and returns the parsed limit, 3
     * when deviceMaxLimit is missing or not a whole number.
     */
    public int getDeviceMaxLimit() {
        int result = 3;
        try {
            result = Integer.parseInt(deviceMaxLimit);
        } catch (Exception e) {

        }
        return result;
    }

    public String getScopes() {
        return scopes;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }

    /**
     * Returned as the raw string, with no parsing or default.
     */
    public String getCrossDayTime() {
        return crossDayTime;
    }

    public void setCrossDayTime(String crossDayTime) {
        this.crossDayTime = crossDayTime;
    }

    public String getDisplayArea() {
        return displayArea;
    }

    public void setDisplayArea(String displayArea) {
        this.displayArea = displayArea;
    }

    public String getIsShowDeviceIcon() {
        return isShowDeviceIcon;
    }

    public void setIsShowDeviceIcon(String isShowDeviceIcon) {
        this.isShowDeviceIcon = isShowDeviceIcon;
    }
}
