package com.dordator.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.activity.GestureLockActivity;
import com.dordator.android.activity.LoginActivity;
import com.dordator.android.activity.MySetActivity;
import com.dordator.android.activity.SafetySetActivity;
import com.dordator.android.dbDao.DesktopDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatars are shown from files; the legacy mode cannot decode those
public class GestureLockTest {

	// a fresh stand-in for each test: the gesture a test sets is held by the server and comes back with the next login
	@Before
	public void up() throws Exception {
		Servers.start();
	}

	@After
	public void down() {
		Servers.stop();
	}

	/** A gesture drawn twice is set (kept by the stand-in and the app); a wrong one is then refused. */
	@Test
	public void setAndVerifyGesture() {
		Activity me = MeTest.openMe(OaRun.logIn("zhangsan", "Zs@123456"));
		me.findViewById(R.id.bt_set).performClick();
		Activity set = Host.follow(5000);
		assertTrue(set instanceof MySetActivity);
		set.findViewById(R.id.safetyset).performClick();
		Activity safety = Host.follow(5000);
		assertTrue("safety: " + safety, safety instanceof SafetySetActivity);

		safety.findViewById(R.id.is_lock).performClick();
		Activity lock = Host.follow(5000);
		assertTrue("lock: " + lock, lock instanceof GestureLockActivity);
		draw(lock, 1, 2, 3, 6, 9);
		Host.runUntil(() -> false, 700); // the grid clears after 500 ms
		draw(lock, 1, 2, 3, 6, 9);
		assertTrue("set and closed", Host.runUntil(lock::isFinishing, 5000));
		String kept = lock.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE).getString("gesturelock", "-1");
		assertTrue(kept, !kept.equals("-1"));
		returnResult(lock, safety);

		// verify (to switch the lock off): a wrong gesture keeps the screen and counts down
		safety.findViewById(R.id.is_lock).performClick();
		Activity verify = Host.follow(5000);
		assertTrue("verify: " + verify, verify instanceof GestureLockActivity);
		draw(verify, 7, 8, 9, 6);
		Host.runUntil(() -> false, 700);
		assertTrue(!verify.isFinishing());
		assertEquals(4, verify.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE).getInt("gesturelock_unMatch", 5));
		draw(verify, 1, 2, 3, 6, 9);
		assertTrue("verified and closed", Host.runUntil(verify::isFinishing, 5000));
		assertEquals("-1", verify.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE).getString("gesturelock", "-1"));
	}

	/** The safety screen with the gesture 1-2-3-6-9 set. */
	private static Activity safetyWithGesture() {
		Activity me = MeTest.openMe(OaRun.logIn("zhangsan", "Zs@123456"));
		me.findViewById(R.id.bt_set).performClick();
		Activity set = Host.follow(5000);
		set.findViewById(R.id.safetyset).performClick();
		Activity safety = Host.follow(5000);
		assertTrue("safety: " + safety, safety instanceof SafetySetActivity);
		safety.findViewById(R.id.is_lock).performClick();
		Activity lock = Host.follow(5000);
		draw(lock, 1, 2, 3, 6, 9);
		Host.runUntil(() -> false, 700);
		draw(lock, 1, 2, 3, 6, 9);
		assertTrue("set", Host.runUntil(lock::isFinishing, 5000));
		returnResult(lock, safety);
		return safety;
	}

	private static String kept(Activity activity) {
		return activity.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE).getString("gesturelock", "-1");
	}

	/** Changing the gesture asks for the old one, then takes a new one drawn twice. */
	@Test
	public void changeGesture() {
		Activity safety = safetyWithGesture();
		String old = kept(safety);
		safety.findViewById(R.id.gesture_update).performClick();
		Activity change = Host.follow(5000);
		assertTrue("change: " + change, change instanceof GestureLockActivity);
		draw(change, 1, 2, 3, 6, 9);
		Host.runUntil(() -> false, 700);
		draw(change, 1, 4, 7, 8, 9);
		Host.runUntil(() -> false, 700);
		draw(change, 1, 4, 7, 8, 9);
		assertTrue("changed and closed", Host.runUntil(change::isFinishing, 5000));
		assertTrue(old + " -> " + kept(change), !kept(change).equals("-1") && !kept(change).equals(old));
	}

	/** After the gesture, the chosen module is locked: sent when the drawer closes and kept as the server accepted it. */
	@Test
	public void lockChosenModules() {
		Activity safety = safetyWithGesture();
		safety.findViewById(R.id.gesture_desktop).performClick();
		Activity verify = Host.follow(5000);
		assertTrue("verify: " + verify, verify instanceof GestureLockActivity);
		draw(verify, 1, 2, 3, 6, 9);
		assertTrue(Host.runUntil(verify::isFinishing, 5000));
		returnResult(verify, safety);
		assertTrue("modules", Host.runUntil(() -> safety.findViewById(R.id.sliding_desktop_listView) != null
				&& ((ListView) safety.findViewById(R.id.sliding_desktop_listView)).getChildCount() > 2, 3000));
		ListView list = safety.findViewById(R.id.sliding_desktop_listView);
		String module = new DesktopDao(safety).getListDesk().get(0).get(0).module_id;
		list.getChildAt(2).findViewById(R.id.iv_gesture_desk_switch).performClick();
		Drawers.slide(safety.findViewById(R.id.dl_gesrure));
		safety.findViewById(R.id.ll_desktop_right).findViewById(R.id.head_bt_back).performClick();
		Drawers.slide(safety.findViewById(R.id.dl_gesrure));
		assertTrue("kept", Host.runUntil(() -> safety.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE)
				.getString("module_list_lock", "").equals("{\"module_list\":[" + module + "]}"), 5000));
		// after the next login the locked module opens only through the gesture
		String name = new DesktopDao(safety).getListDesk().get(0).get(0).getName();
		Activity asked = OaRun.openModule(OaRun.logIn("zhangsan", "Zs@123456"), name);
		assertTrue("asked: " + asked, asked instanceof GestureLockActivity);
	}

	/** Five wrong gestures log the user out and lead back to the login screen. */
	@Test
	public void fiveFailuresLogOut() {
		Activity safety = safetyWithGesture();
		safety.findViewById(R.id.is_lock).performClick();
		Activity verify = Host.follow(5000);
		for (int i = 0; i < 5; i++) {
			draw(verify, 7, 8, 9, 6);
			Host.runUntil(() -> false, 700);
		}
		Dialogs.tap(verify.getString(R.string.gesture_quit_but));
		Activity login = Host.follow(5000);
		assertTrue("login: " + login, login instanceof LoginActivity);
	}

	/** In the default mode a miss still counts when the lock screen is opened again. */
	@Test
	public void missesCarryAcrossOpens() {
		Activity safety = safetyWithGesture();
		Activity first = Host.launch(new Intent(safety, GestureLockActivity.class));
		draw(first, 7, 8, 9, 6);
		Host.runUntil(() -> false, 700);
		Activity again = Host.launch(new Intent(safety, GestureLockActivity.class));
		draw(again, 7, 8, 9, 6);
		Host.runUntil(() -> false, 700);
		assertEquals(again.getString(R.string.gesture_tv_front) + 3 + again.getString(R.string.gesture_tv_rear),
				((TextView) again.findViewById(R.id.gestureLock_tv)).getText().toString());
	}

	/** Hands the finished screen's result to the screen that asked for it, as Android does. */
	private static void returnResult(Activity from, Activity to) {
		Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(),
				Shadows.shadowOf(from).getResultIntent());
		Host.runUntil(() -> false, 300);
	}

	/** Draws through the grid's points (1..9, row by row) with one finger. */
	private static void draw(Activity activity, int... points) {
		View grid = activity.findViewById(R.id.id_gestureLockViewGroup);
		Host.runUntil(() -> grid.getWidth() > 0, 2000);
		float side = Math.min(grid.getWidth(), grid.getHeight());
		assertTrue("grid laid out", side > 0);
		float cell = side / 3;
		float left = (grid.getWidth() - side) / 2f;
		float top = (grid.getHeight() - side) / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)] - 1;
			float x = left + cell * (p % 3) + cell / 2f;
			float y = top + cell * (p / 3) + cell / 2f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x, y, 0);
			grid.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
