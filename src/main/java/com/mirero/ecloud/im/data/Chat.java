package com.mirero.ecloud.im.data;

import android.net.Uri;

/**
 * Change notices of the conversation list (im_chat). Observers of CONTENT_URI reload the list;
 * the DAOs also notify the sub-paths "read/&lt;chatid&gt;", "delete/&lt;chatid&gt;" and "clear".
 */
public final class Chat {

	public static final String AUTHORITY = "com.mirero.ecloud.im.chat";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chat");

	private Chat() {
	}
}
