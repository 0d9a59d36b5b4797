package com.dordator.android.model;

import java.util.Map;

/**
 * One push of GET /rollpollingmessage: the text to notify (message) and its data, where "m" is
 * the module id.
 */
public class MessagePush {
    public String message;
    public Map<String, Integer> data;
}
