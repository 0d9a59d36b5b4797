package com.dordator.android.model;

/**
 * The data of a push message: the notification's title and text.
 */
public class HuaWeiPushMsg {
    public String title;
    public String content;
}
