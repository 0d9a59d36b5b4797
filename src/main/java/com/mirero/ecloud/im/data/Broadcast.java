package com.mirero.ecloud.im.data;

import android.net.Uri;

/**
 * Change notices of the notice (broadcast) list, im_broadcast.
 */
public final class Broadcast {

	public static final String AUTHORITY = "com.mirero.ecloud.im.broadcast";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/broadcast");

	private Broadcast() {
	}
}
