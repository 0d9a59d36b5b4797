package com.dordator.android.model.response;

/**
 * POST create meeting: the meeting and the links to join it.
 */
public class ZoomMeetingResult extends RequestBaseResult {
    public String uid;
    public String token;
    public String meeting_id;
    public String joinUrl;
    public String appJoin;
}
