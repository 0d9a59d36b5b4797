/*
 * Holds the authority and uri that observers register with to hear of schedule changes.
 */
package com.mirero.ecloud.schedule.data;

import android.net.Uri;

/**
 * Change notices of schedules (im_schedule).
 */
public final class Schedule {

	public static final String AUTHORITY = "com.mirero.ecloud.schedule";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/schedule");

	/**
	 * Private, so the class only holds constants and is never instantiated.
	 */
	private Schedule() {
	}
}
