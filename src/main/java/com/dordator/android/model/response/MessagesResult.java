package com.dordator.android.model.response;

import com.dordator.android.DBmodel.Message;

import java.util.List;

/**
 * GET /message?date=: the messages changed since date, the ids of messages dropped meanwhile, and
 * the server time to ask from next time.
 */
public class MessagesResult extends RequestBaseResult {
    public String time;
    public List<Message> message;
    public List<Integer> dropid;
}
