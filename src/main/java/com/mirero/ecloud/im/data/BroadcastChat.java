package com.mirero.ecloud.im.data;

import android.net.Uri;

/**
 * Change notices of broadcast conversations (im_broadcast_chat and their messages). A notice about
 * one broadcast appends its broadcast id as the last path segment.
 */
public final class BroadcastChat {

	public static final String AUTHORITY = "com.mirero.ecloud.im.broadcastchat";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/broadcast_chat");

	private BroadcastChat() {
	}
}
