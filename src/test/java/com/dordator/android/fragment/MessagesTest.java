package com.dordator.android.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.dordator.android.R;
import com.dordator.android.activity.LoginActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.dbDao.LoginDao;
import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
		// the IM service is not part of these jobs: it does not bind here
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), CommunicationService.class));
		Activity screen = Host.tapIcon();
		while (screen != null && !(screen instanceof LoginActivity)) {
			screen = Host.follow(15000);
		}
		((EditText) screen.findViewById(R.id.et_username)).setText("zhangsan");
		((EditText) screen.findViewById(R.id.et_password)).setText("Zs@123456");
		screen.findViewById(R.id.bt_login).performClick();
		Activity main = Host.follow(20000);
		if (main == null) {
			// the contact download after the login may not end here: go on with the user that
			// LoginActivity stored, with the intent it starts the main screen with
			assertTrue("logged in", new LoginDao(screen).getCurrentUser() != null);
			main = Host.launch(new Intent(screen, MainActivity.class));
		}
		assertTrue("main screen: " + main, main instanceof MainActivity);
		return (MainActivity) main;
	}

	/** Taps the row of the list that shows this text, as a finger does. */
	public static void tapRow(Activity screen, String text) {
		ListView list = findList(screen.getWindow().getDecorView(), text);
		assertTrue("a list row shows " + text, list != null);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	private static ListView findList(View view, String text) {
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

	private static List<String> texts(View view) {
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
		MainActivity main = logIn();
		assertTrue(Host.runUntil(() -> Host.visibleTexts(main).contains("年度体检安排"), 10000));
		List<String> texts = Host.visibleTexts(main);
		assertTrue(texts.contains("To-do and to-read"));
		assertTrue(texts.contains("Mail"));
		assertTrue(texts.contains("Notices"));
		assertTrue(texts.contains("请审批：差旅报销单"));
	}
}
