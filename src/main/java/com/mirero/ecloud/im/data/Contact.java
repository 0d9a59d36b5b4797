package com.mirero.ecloud.im.data;

import android.net.Uri;

/**
 * The IM users (im_user), served by ContactProvider under AUTHORITY at "ecloud_user" and
 * "ecloud_user/#", and the change notices about users.
 */
public final class Contact {

	public static final String AUTHORITY = "com.mirero.ecloud.im.contact";

	private Contact() {
	}

	public static final class Contacts {

		/** The users; notified when users are added or changed. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ecloud_user");

		/** Notified when a user's avatar has been downloaded. */
		public static final Uri CONTENT_URI_ALBUM = Uri.parse("content://" + AUTHORITY + "/ecloud_user_album");

		/** Notified when a message was recalled (revoked). */
		public static final Uri CONTENT_URI_REVOKE_ALBUM = Uri.parse("content://" + AUTHORITY + "/ecloud_user_revoke");

		/** Notified when the customer service the user chats with is not online. */
		public static final Uri Customer_Service_not_online = Uri.parse("content://" + AUTHORITY + "/customer_service_not_online");

		/** Notified when a virtual group answered with code 70. */
		public static final Uri Virtual_group_70 = Uri.parse("content://" + AUTHORITY + "/virtual_group_70");

		private Contacts() {
		}
	}
}
