package com.dordator.android;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import standin.Host;

import static org.junit.Assert.assertTrue;

/** The dialog the app shows last: waiting for it with a text, and tapping its buttons by their text. */
final class Dialogs {

	private Dialogs() {
	}

	/** Waits for the latest dialog to show the text; returns it. */
	static Dialog showing(String text, long timeoutMs) {
		assertTrue("dialog with " + text, Host.runUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
		}, timeoutMs));
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the view of the latest dialog that shows the text. */
	static void tap(String text) {
		Dialog d = showing(text, 3000);
		find(d.getWindow().getDecorView(), text).performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().startsWith(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
