package com.mirero.ecloud.im.data;

import android.net.Uri;

/**
 * Change notices of the messages of chats (im_chat_content), for example a message's send state.
 */
public final class ChatContent {

	public static final String AUTHORITY = "com.mirero.ecloud.im.chatcontent";

	private ChatContent() {
	}

	public static final class ChatContents {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chat_content");

		private ChatContents() {
		}
	}
}
