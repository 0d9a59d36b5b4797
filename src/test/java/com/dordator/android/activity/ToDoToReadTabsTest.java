package com.dordator.android.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dordator.android.OaRun;
import com.dordator.android.R;
import com.dordator.android.fragment.MessagesTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToDoToReadTabsTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	/** The texts of the tab the pager shows. */
	private static List<String> page(Activity todo) {
		ViewPager pager = todo.findViewById(R.id.vPager);
		// The adapter's item at the pager's current position is the fragment whose view texts are
		// collected.
		Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		return MessagesTest.texts(shown.getView());
	}

	/** zhangsan (101) has a to-read (unread) and a done item from wangwu (103): the tabs show each apart. */
	@Test
	public void toReadAndDoneTabs() {
		// Both messages go from 103 to 101 and differ only in their other two arguments. Which tab
		// each one lands on is checked below by its title.
		OaServer.putMessage(3, 103, 101, 2, "请阅：季度安全通报");
		OaServer.putMessage(2, 103, 101, 3, "已办：加班申请");
		MessagesTest.tapRow(OaRun.messages(MessagesTest.logIn()), "To-do and to-read");
		Activity todo = Host.follow(5000);
		assertTrue(String.valueOf(todo), todo instanceof ToDoToReadActivity);
		assertTrue(Host.runUntil(() -> Host.visibleTexts(todo).contains("请审批：差旅报销单"), 10000));
		// One to-read message was put on the server above, and the to-read badge must show exactly
		// 1.
		assertEquals("1", ((TextView) todo.findViewById(R.id.tv_toread_badge)).getText().toString());

		// Each tab switch is awaited by polling the current page for its own title. Only then is
		// the other title checked to be absent.
		todo.findViewById(R.id.tv_tab_toread).performClick();
		assertTrue(Host.runUntil(() -> page(todo).contains("请阅：季度安全通报"), 5000));
		assertFalse(page(todo).contains("已办：加班申请"));

		todo.findViewById(R.id.tv_tab_done).performClick();
		assertTrue(Host.runUntil(() -> page(todo).contains("已办：加班申请"), 5000));
		assertFalse(page(todo).contains("请阅：季度安全通报"));
	}
}
