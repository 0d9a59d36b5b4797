package com.dordator.android;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dordator.android.activity.GestureLockActivity;
import com.dordator.android.activity.MySetActivity;
import com.dordator.android.activity.SafetySetActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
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

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** A gesture drawn twice is set (kept by the stand-in and the app); a wrong one is then refused. */
	@Test
	public void setAndVerifyGesture() {
		Activity me = MeTest.openMe(DesktopTest.logIn());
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
