/*
 * Checks that the desktop's Schedule tile opens ScheduleHtmlViewActivity, flagged by its
 * schedule_list extra, and that its WebView loads the page of module 3011. The cache is cleared
 * around the test, and the test servers run for the class.
 */
package com.dordator.android.activity;

import android.app.Activity;

import com.dordator.android.OaRun;
import com.dordator.android.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleHtmlViewActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	@Before
	@After
	public void clearCache() {
		Screens.clearCache();
	}

	/** The desktop's schedule tile opens the schedule's web container on the module's page. */
	@Test
	public void scheduleFromDesktop() {
		Activity page = OaRun.openModule(Screens.signedIn(), "Schedule");
		assertTrue(String.valueOf(page), page instanceof ScheduleHtmlViewActivity);
		// The default passed here is false, so the check fails unless the launching intent set the
		// extra to true.
		assertTrue(page.getIntent().getBooleanExtra("schedule_list", false));
		android.webkit.WebView web = page.findViewById(R.id.wv_content);
		// The page loads after the activity is created, so a recorded URL is awaited before its
		// path is compared.
		assertTrue(Host.runUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 5000));
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/web/module/3011"));
	}
}
