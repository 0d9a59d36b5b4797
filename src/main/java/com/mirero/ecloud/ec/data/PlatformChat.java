package com.mirero.ecloud.ec.data;

import android.net.Uri;

/**
 * Change notices of the messages of service accounts (platform_chat).
 */
public final class PlatformChat {

	public static final String AUTHORITY = "com.mirero.ecloud.platform";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/platform_chat");

	private PlatformChat() {
	}
}
