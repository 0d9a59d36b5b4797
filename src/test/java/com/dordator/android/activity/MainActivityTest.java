/*
 * Checks the main screen's bottom tabs, and how a pending link in GlobalPamas.SCHEME picks the
 * first page shown. After sign-in through Screens, each tab view is clicked. shown then polls the
 * support fragment manager until a visible fragment of the expected class turns up. The cache is
 * cleared around each test, and the test servers run for the whole class.
 */
package com.dordator.android.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dordator.android.R;
import com.dordator.android.fragment.FragmentFirst;
import com.dordator.android.fragment.FragmentITSupport;
import com.dordator.android.fragment.FragmentSecond;
import com.dordator.android.fragment.FragmentThird;
import com.dordator.android.app.GlobalPamas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	@Before
	@After
	public void clearCache() {
		Screens.clearCache();
	}

	@Test
	public void tabsOpenTheirFragments() {
		// The tab order checked below is tied to GlobalPamas.COMPANY being "1", so the test fails
		// here first if it is not.
		assertTrue("1".equals(GlobalPamas.COMPANY));
		MainActivity main = Screens.signedIn();
		assertNotNull(main);
		assertTrue(shown(main, FragmentFirst.class));
		tap(main, R.id.ll_main_two);
		assertTrue(shown(main, FragmentSecond.class));
		tap(main, R.id.ll_main_three);
		assertTrue(shown(main, FragmentThird.class));
		tap(main, R.id.ll_main_four);
		assertTrue(shown(main, FragmentITSupport.class));
		tap(main, R.id.ll_main_one);
		assertTrue(shown(main, FragmentFirst.class));
	}

	/** A link to the desktop with the action path but no page to open still opens the main screen on the desktop. */
	@Test
	public void actionLinkWithoutUrl() {
		// SCHEME is set before sign-in so that the main screen finds it as it starts. The desktop
		// fragment must show, and the main screen must clear SCHEME once it has been used.
		GlobalPamas.SCHEME = android.net.Uri.parse("zxmobileoa://platform/action");
		MainActivity main = Screens.signedIn();
		assertNotNull(main);
		assertTrue(shown(main, FragmentSecond.class));
		assertNull(GlobalPamas.SCHEME);
	}

	/**
	 * Clicks a tab, then lets up to 300 ms pass under a never-true condition so that the tab
	 * switch can run before the next check.
	 */
	private static void tap(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		Host.runUntil(() -> false, 300);
	}

	/**
	 * Returns true once any fragment in the manager is both of the given type and visible within 5
	 * s, and false if the wait runs out. Several fragments can sit in the manager at once, so
	 * visibility is what tells which tab is showing.
	 */
	private static boolean shown(FragmentActivity activity, Class<? extends Fragment> type) {
		return Host.runUntil(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.isVisible()) {
					return true;
				}
			}
			return false;
		}, 5000);
	}
}
