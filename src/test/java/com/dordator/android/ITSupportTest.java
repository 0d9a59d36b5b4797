/*
 * Covers the IT support tab after login. The order form button must open the web page screen at
 * itSupportURL1 from the app's runtime config. The hotline button must show a confirm dialog, and
 * its OK must start an ACTION_CALL to tel:4000000000. Afterwards OaServer must have counted one
 * click each under itsupport1 and itsupport2; these counts are polled because they arrive later.
 */
package com.dordator.android;

import android.app.Activity;
import android.content.Intent;

import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.app.HuaXiaMOAApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the icons are shown from files; the legacy mode cannot decode those
public class ITSupportTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** The IT tab: the order form opens the configured page, the hotline asks and calls; both clicks are counted. */
	@Test
	public void itSupport() {
		MainActivity main = OaRun.logIn("zhangsan", "Zs@123456");
		main.findViewById(R.id.ll_main_four).performClick();
		// The tab's views join the hierarchy only after the switch, so findViewById can return
		// null until then; the wait's result is ignored, and the click would throw if the button
		// never appears.
		Host.runUntil(() -> main.findViewById(R.id.itsupport_submit) != null
				&& main.findViewById(R.id.itsupport_submit).isShown(), 3000);

		main.findViewById(R.id.itsupport_submit).performClick();
		Activity page = Host.follow(5000);
		assertTrue("page: " + page, page instanceof HtmlViewActivity);
		// The expected URL is read from the same config object the app reads, so the test does not
		// depend on a fixed string.
		assertEquals(HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().itSupportURL1,
				page.getIntent().getStringExtra("gotoURL"));

		main.findViewById(R.id.itsupport_bd).performClick();
		// Dialogs.showing waits for the latest dialog to contain the confirm text; Dialogs.tap
		// then finds the visible view whose text starts with the OK text and clicks it.
		Dialogs.showing(main.getString(R.string.text_boda), 3000);
		Dialogs.tap(main.getString(R.string.text_ok));
		// The call intent is expected to be the very next activity started after the tap, with
		// nothing else queued before it.
		Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		assertTrue("counted", Host.runUntil(() -> OaServer.clicks("itsupport1") == 1 && OaServer.clicks("itsupport2") == 1, 5000));
	}
}
