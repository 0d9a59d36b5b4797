/*
 * The base result fields plus one list of attendance settings, filled by parsing.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.AttendanceConfig;

import java.util.List;

/**
 * GET /attendance/getconfig: the attendance settings.
 */
public class AttendanceConfigResult extends RequestBaseResult {
    public List<AttendanceConfig> configlist;
}
