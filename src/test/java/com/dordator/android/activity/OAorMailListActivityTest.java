/*
 * Checks the Notices module list. It must open as OAorMailListActivity and show the seeded notice.
 * Its header's right button marks everything read: the "Mark all read" label then goes away, while
 * the notice stays listed. Sign-in and the row tap come from MessagesTest.
 */
package com.dordator.android.activity;

import android.app.Activity;

import com.dordator.android.OaRun;
import com.dordator.android.R;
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
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OAorMailListActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	@Test
	public void moduleMessagesMarkAllRead() {
		MessagesTest.tapRow(OaRun.messages(MessagesTest.logIn()), "Notices");
		Activity list = Host.follow(5000);
		assertTrue(String.valueOf(list), list instanceof OAorMailListActivity);
		assertTrue(Host.runUntil(() -> Host.visibleTexts(list).contains("年度体检安排"), 10000));
		assertTrue(Host.visibleTexts(list).contains("Mark all read"));
		list.findViewById(R.id.head_tv_right).performClick();
		// Success shows as the label going away. The notice is checked again afterwards, so the
		// action must change its read state without removing it.
		assertTrue(Host.runUntil(() -> !Host.visibleTexts(list).contains("Mark all read"), 10000));
		assertTrue(Host.visibleTexts(list).contains("年度体检安排"));
	}
}
