package com.dordator.android.model.response;

/**
 * GET /mailinfo: the user's company mailbox - unread count, subject and summary of the newest
 * mail, the mail page link and the time of the newest mail (yyyy-MM-dd HH:mm:ss).
 */
public class MailInfoResult extends RequestBaseResult {
    public String time;
    public int count;
    public String title;
    public String content;
    public String url;
}
