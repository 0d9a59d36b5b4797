/*
 * Checked exception that carries only a message string, with no cause attached.
 */
package com.dordator.android.calendar.caldav;

public class CaldavProtocolException extends Exception {
	private static final long serialVersionUID = -8237099919427898671L;

	public CaldavProtocolException(String message) {
		super(message);
	}
}
