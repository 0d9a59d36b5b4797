package com.dordator.android.model;

import com.dordator.android.view.SlidingViewItem;

/**
 * One line of the message list or of the message search results: the module's latest message
 * and unread count, how to open it, and (in the list) the sliding row that shows it.
 */
public class MessageReminder {
    public int msgID;
    public int bizModuleID;
    public int typeID;
    public int todoType;
    public int toUserID;
    public String title;
    public String content;
    public int count;
    public int isRead;
    public String sendTime;
    public String updateTime;
    public int gotoMode;
    public String gotoURL;
    public String moduleIcon;
    public String moduleName;
    public int orderInTop;
    public SlidingViewItem slideViewItem;
}
