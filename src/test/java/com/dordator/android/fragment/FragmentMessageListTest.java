/*
 * Robolectric tests of the messages tab's list of module rows. They cover sliding a row open to
 * pin, unpin and delete it, the Mail row's unread badge, the work-anniversary banner on and off
 * the hire date, and two modules whose messages arrive in the same second both keeping a row. Each
 * test logs in through ContactsTest or OaRun against servers started once for the class, then
 * finds rows by their visible module name. row, pinned and finger work on the list's attached
 * child views and feed it synthetic touches, while listed reads the adapter and so also sees rows
 * that are not on screen.
 */
package com.dordator.android.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.OaRun;
import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.model.MessageReminder;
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

	/**
	 * Started once before the first test and stopped after the last, so every test in the class
	 * talks to the same servers and sees data earlier tests changed.
	 */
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
		// Only attached children are scanned, so a row scrolled out of view gives null just as a
		// missing row does; callers treat null as not shown.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView tv = row.findViewById(R.id.slide_item_tv_name);
			// isShown skips name views that are hidden, and contentEquals compares the
			// CharSequence text directly.
			if (tv != null && tv.isShown() && name.contentEquals(tv.getText())) {
				return (SlidingViewItem) row;
			}
		}
		return null;
	}

	private static boolean pinned(Activity main, String name) {
		SlidingViewItem row = row(main, name);
		// A missing row counts as not pinned; otherwise the topping marker's visibility decides.
		return row != null && row.findViewById(R.id.slide_item_tv_topping).getVisibility() == View.VISIBLE;
	}

	/** One finger on the message list: down at the view's centre, moved dx to the side in steps, up. */
	private static void finger(Activity main, View at, float dx) {
		ListView list = main.findViewById(R.id.msgrm_SlidingListView);
		int[] listLocation = new int[2];
		int[] viewLocation = new int[2];
		list.getLocationInWindow(listLocation);
		at.getLocationInWindow(viewLocation);
		// Converts the view's window position into the list's own frame, because the list is the
		// view that receives the events; a view at window x 40 inside a list at x 0, 200 wide, is
		// touched at x 140.
		float x = viewLocation[0] - listLocation[0] + at.getWidth() / 2f;
		float y = viewLocation[1] - listLocation[1] + at.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Eleven events 20 ms apart: DOWN at i 0, MOVE for 1 to 9, UP at 10; each step adds a
		// tenth of dx, so the UP lands at x + dx, and dx 0 gives a still tap lasting 200 ms.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x + dx * i / 10, y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void slideToPinUnpinAndDelete() {
		MainActivity main = OaRun.messages(ContactsTest.logIn());
		// Dragging left by half the row's width is what must leave the row open, which the next
		// line checks.
		finger(main, row(main, "Notices"), -row(main, "Notices").getWidth() / 2f);
		assertEquals(SlidingViewItem.SLIDE_STATUS_ON, row(main, "Notices").getStatus());
		row(main, "Notices").findViewById(R.id.top_holder).performClick();
		assertTrue(Host.runUntil(() -> pinned(main, "Notices"), 5000));
		// getGlobalVisibleRect returns false when no part of the delete button is on screen, so
		// pinning must have slid the row closed again.
		assertFalse(row(main, "Notices").findViewById(R.id.delete_holder).getGlobalVisibleRect(new Rect()));

		// A touch with no movement on the topping area must reopen the row, which the wait below
		// checks.
		finger(main, row(main, "Notices").findViewById(R.id.view_topping_touch), 0);
		assertTrue(Host.runUntil(() -> row(main, "Notices").getStatus() == SlidingViewItem.SLIDE_STATUS_ON, 2000));
		row(main, "Notices").findViewById(R.id.top_holder).performClick();
		// The null check is needed because pinned alone is also false when the row is missing.
		assertTrue(Host.runUntil(() -> row(main, "Notices") != null && !pinned(main, "Notices"), 5000));

		row(main, "Notices").findViewById(R.id.view_topping_touch).performClick();
		row(main, "Notices").findViewById(R.id.delete_holder).performClick();
		assertTrue(Host.runUntil(() -> row(main, "Notices") == null, 5000));
		// Once the row is gone, the seeded notice text from that module must no longer be on
		// screen.
		assertFalse(Host.visibleTexts(main).contains("关于国庆节放假的通知"));
	}

	@Test
	public void mailUnreadCount() {
		MainActivity main = OaRun.messages(ContactsTest.logIn());
		// The Mail row can appear only after the tab opens, so the test waits for it before
		// reading the badge.
		assertTrue(Host.runUntil(() -> row(main, "Mail") != null, 5000));
		TextView badge = row(main, "Mail").findViewById(R.id.slide_item_badge_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertTrue(Host.visibleTexts(main).contains("周报"));
	}

	@Test
	public void anniversaryBanner() {
		Host.clockAwayFrom(8 * 60, 10 * 60); // the app shows no banner in its rush hour (08:30-09:30)
		// A hire date exactly three years back makes today the third anniversary, which is why the
		// banner's address below must end in /3.
		OaServer.setHireDate(101, LocalDate.now().minusYears(3).toString());
		MainActivity main = OaRun.messages(ContactsTest.logIn());
		ListView list = main.findViewById(R.id.msgrm_SlidingListView);
		// A one-element array lets the lambda pass the found view out, since captured locals must
		// be effectively final.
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
		// banner[0] is set here, because runUntil returned true only after storing it.
		banner[0].performClick();
		Activity page = Host.follow(5000);
		assertTrue(String.valueOf(page), page instanceof HtmlViewActivity);
		assertTrue(page.getIntent().getStringExtra("gotoURL").endsWith("/web/anniversary/3"));
	}

	@Test
	public void noAnniversaryBannerOnOtherDays() {
		// One day past the anniversary date, so no row may show the banner.
		OaServer.setHireDate(101, LocalDate.now().minusYears(3).minusDays(1).toString());
		MainActivity main = OaRun.messages(ContactsTest.logIn());
		ListView list = main.findViewById(R.id.msgrm_SlidingListView);
		// A condition that never holds, so the call just waits out its second and gives the list
		// time to load before absence is checked.
		Host.runUntil(() -> false, 1000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(R.id.iv_anniversary);
			assertTrue(v == null || v.getVisibility() != View.VISIBLE);
		}
	}

	/** The module names of the message list's rows, ';'-separated. */
	private static String listed(Activity main) {
		ListView list = main.findViewById(R.id.msgrm_SlidingListView);
		StringBuilder names = new StringBuilder();
		// Walks the adapter's items, not its child views, so rows off screen count too; items that
		// are not MessageReminder are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MessageReminder) {
				names.append(((MessageReminder) item).moduleName).append(';');
			}
		}
		return names.toString();
	}

	/** Two modules whose latest messages came in the same second each keep their row (zhaoliu: the others' lists stay as seeded). */
	@Test
	public void sameTimeModulesBothListed() {
		// Both messages are put again until they fall in the second read before them; if the clock
		// ticks over in between, the loop retries.
		long second;
		do {
			second = System.currentTimeMillis() / 1000;
			OaServer.putMessage(3011, 103, 104, 0, "日程提醒");
			OaServer.putMessage(3021, 103, 104, 0, "考勤提醒");
		} while (System.currentTimeMillis() / 1000 != second);
		MainActivity main = OaRun.logIn("zhaoliu", "Zl@123456");
		// The result of the wait is ignored; the assertion below repeats the check and prints the
		// listed names when it fails.
		Host.runUntil(() -> listed(main).contains("Schedule;") && listed(main).contains("Attendance;"), 10000);
		assertTrue(listed(main), listed(main).contains("Schedule;") && listed(main).contains("Attendance;"));
	}
}
