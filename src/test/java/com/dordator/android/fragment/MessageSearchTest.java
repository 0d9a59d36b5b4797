/*
 * Robolectric test of the messages tab's search: a keyword submitted from the search box must find
 * the seeded notice with its group count, and reopening search after cancelling must show the
 * keyword under the search history.
 */
package com.dordator.android.fragment;

import android.app.Activity;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;

import com.dordator.android.OaRun;
import com.dordator.android.R;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.fragment.MessagesTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageSearchTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	@Test
	public void searchMessages() {
		// Logs in as zhangsan through the shared MessagesTest path before opening search.
		Activity main = OaRun.messages(MessagesTest.logIn());
		main.findViewById(R.id.fl_edit_search).performClick();
		EditText input = main.findViewById(R.id.search_et_input);
		input.setText("体检");
		// Sends the keyboard's search action to the box, as pressing the search key would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Host.runUntil(() -> Host.visibleTexts(main).contains("年度体检安排"), 5000));
		assertTrue(Host.visibleTexts(main).contains("通知公告 (1)"));
		// the keyword stays in the history the next search shows
		main.findViewById(R.id.search_cancel).performClick();
		main.findViewById(R.id.fl_edit_search).performClick();
		// The history view may appear only after reopening, so the test waits for its heading
		// before checking the keyword.
		assertTrue(Host.runUntil(() -> Host.visibleTexts(main).contains("Search history"), 5000));
		assertTrue(Host.visibleTexts(main).contains("体检"));
	}
}
