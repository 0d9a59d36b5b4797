/*
 * Helpers that other test classes reuse, plus one test of the messages tab's rows. logIn starts
 * the app from its icon, follows each new screen until the login screen and signs in as zhangsan.
 * tapRow finds the first shown ListView whose subtree holds a text with findList and texts, then
 * clicks the matching row through the list's own item-click path.
 */
package com.dordator.android.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.OaRun;
import com.dordator.android.activity.LoginActivity;
import com.dordator.android.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	/** From the icon through the login (zhangsan) to the main screen. */
	public static MainActivity logIn() {
		// Called before the icon is tapped, as the login in MyContentProviderTest also does.
		OaRun.holdIm();
		Activity screen = Host.tapIcon();
		// Each step waits up to 15 s for the next screen; if follow yields null the loop ends and
		// null is handed to OaRun.logIn.
		while (screen != null && !(screen instanceof LoginActivity)) {
			screen = Host.follow(15000);
		}
		return OaRun.logIn(screen, "zhangsan", "Zs@123456");
	}

	/** Taps the row of the list that shows this text, as a finger does. */
	public static void tapRow(Activity screen, String text) {
		ListView list = findList(screen.getWindow().getDecorView(), text);
		assertTrue("a list row shows " + text, list != null);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				// performItemClick needs the adapter position, not the child index; the two differ
				// once the list is scrolled or has header rows.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	private static ListView findList(View view, String text) {
		// Depth-first, so the first shown ListView containing the text anywhere below it wins.
		if (view instanceof ListView && view.isShown() && texts(view).contains(text)) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Collects TextView texts depth-first, including views that are not shown and empty texts.
	 */
	public static List<String> texts(View view) {
		List<String> all = new ArrayList<>();
		if (view instanceof TextView) {
			all.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all;
	}

	@Test
	public void messagesTab() {
		List<String> texts = Host.visibleTexts(OaRun.messages(logIn()));
		assertTrue(texts.contains("To-do and to-read"));
		assertTrue(texts.contains("Mail"));
		assertTrue(texts.contains("Notices"));
		assertTrue(texts.contains("请审批：差旅报销单"));
	}
}
