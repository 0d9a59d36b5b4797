package com.dordator.android.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.OaRun;
import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.view.SlidingViewItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentMessageListTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	/** The message list's row (a SlidingViewItem) that shows this module name. */
	private static SlidingViewItem row(Activity main, String name) {
		ListView list = main.findViewById(R.id.msgrm_SlidingListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView tv = row.findViewById(R.id.slide_item_tv_name);
			if (tv != null && tv.isShown() && name.contentEquals(tv.getText())) {
				return (SlidingViewItem) row;
			}
		}
		return null;
	}

	private static boolean pinned(Activity main, String name) {
		SlidingViewItem row = row(main, name);
		return row != null && row.findViewById(R.id.slide_item_tv_topping).getVisibility() == View.VISIBLE;
	}

	@Test
	public void slideToPinUnpinAndDelete() {
		MainActivity main = OaRun.messages(ContactsTest.logIn());
		row(main, "Notices").findViewById(R.id.view_topping_touch).performClick();
		assertEquals(SlidingViewItem.SLIDE_STATUS_ON, row(main, "Notices").getStatus());
		row(main, "Notices").findViewById(R.id.top_holder).performClick();
		assertTrue(Host.runUntil(() -> pinned(main, "Notices"), 5000));

		row(main, "Notices").findViewById(R.id.view_topping_touch).performClick();
		row(main, "Notices").findViewById(R.id.top_holder).performClick();
		assertTrue(Host.runUntil(() -> row(main, "Notices") != null && !pinned(main, "Notices"), 5000));

		row(main, "Notices").findViewById(R.id.view_topping_touch).performClick();
		row(main, "Notices").findViewById(R.id.delete_holder).performClick();
		assertTrue(Host.runUntil(() -> row(main, "Notices") == null, 5000));
		assertFalse(Host.visibleTexts(main).contains("关于国庆节放假的通知"));
	}

	@Test
	public void mailUnreadCount() {
		MainActivity main = OaRun.messages(ContactsTest.logIn());
		assertTrue(Host.runUntil(() -> row(main, "Mail") != null, 5000));
		TextView badge = row(main, "Mail").findViewById(R.id.slide_item_badge_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertTrue(Host.visibleTexts(main).contains("周报"));
	}

	@Test
	public void anniversaryBanner() {
		Host.clockAwayFrom(8 * 60, 10 * 60); // the app shows no banner in its rush hour (08:30-09:30)
		OaServer.setHireDate(101, LocalDate.now().minusYears(3).toString());
		MainActivity main = OaRun.messages(ContactsTest.logIn());
		ListView list = main.findViewById(R.id.msgrm_SlidingListView);
		View[] banner = new View[1];
		assertTrue(Host.runUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i).findViewById(R.id.iv_anniversary);
				if (v != null && v.getVisibility() == View.VISIBLE) {
					banner[0] = v;
					return true;
				}
			}
			return false;
		}, 10000));
		banner[0].performClick();
		Activity page = Host.follow(5000);
		assertTrue(String.valueOf(page), page instanceof HtmlViewActivity);
		assertTrue(page.getIntent().getStringExtra("gotoURL").endsWith("/web/anniversary/3"));
	}

	@Test
	public void noAnniversaryBannerOnOtherDays() {
		OaServer.setHireDate(101, LocalDate.now().minusYears(3).minusDays(1).toString());
		MainActivity main = OaRun.messages(ContactsTest.logIn());
		ListView list = main.findViewById(R.id.msgrm_SlidingListView);
		Host.runUntil(() -> false, 1000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(R.id.iv_anniversary);
			assertTrue(v == null || v.getVisibility() != View.VISIBLE);
		}
	}
}
