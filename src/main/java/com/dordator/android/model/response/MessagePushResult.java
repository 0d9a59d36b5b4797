package com.dordator.android.model.response;

import com.dordator.android.model.MessagePush;

import java.util.List;

/**
 * GET /rollpollingmessage?lasttime=: the pushes since lasttime and the time to poll from next.
 */
public class MessagePushResult extends RequestBaseResult {
    public List<MessagePush> Messages;
    public String LastTime;
}
