package com.dordator.android;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.dordator.android.activity.AdOnHomePageActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.activity.SplashActivity;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.model.ADImageEntity;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the later cases add shows of ad 1, which the first counts
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the ad and the icons are shown from files; the legacy mode cannot decode those
public class AdTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/**
	 * A signed-in user starts the app twice: the first start fetches the ads and their image and
	 * shows the in-app ad over the main screen; the second shows the splash ad, whose tap opens
	 * its page. The stand-in counts each show and the click.
	 */
	@Test
	public void splashAndInAppAds() {
		Host.clockAwayFrom(8 * 60, 10 * 60); // the app shows no ads in its rush hour (08:30-09:30)
		int inApp = OaServer.publishAd(2);
		OaRun.logIn("zhangsan", "Zs@123456");

		Activity splash = Host.tapIcon();
		assertTrue(splash instanceof SplashActivity);
		Activity main = Host.follow(30000);
		assertTrue("main: " + main, main instanceof MainActivity);
		Activity ad = Host.follow(5000);
		assertTrue("in-app ad: " + ad, ad instanceof AdOnHomePageActivity);
		assertTrue(Host.runUntil(() -> OaServer.adCounts(inApp)[0] == 1, 5000));

		// the first start downloaded the splash ad's image in the background
		File image = new File(Constants.AD_PHOT + Utils.encryptByMD5("http://127.0.0.1:18680/img/ad1.png"));
		assertTrue("ad image", Host.runUntil(image::exists, 5000));
		Activity second = Host.tapIcon();
		assertTrue("ad shown", Host.runUntil(() -> second.findViewById(R.id.iv_ad).isShown(), 10000));
		second.findViewById(R.id.iv_ad).performClick();
		Activity page = Host.follow(5000);
		assertTrue("ad page: " + page, page instanceof HtmlViewActivity);
		assertEquals("http://127.0.0.1:18680/web/ad/1", page.getIntent().getStringExtra("gotoURL"));
		assertTrue(Host.runUntil(() -> OaServer.adCounts(1)[1] == 1, 5000));
		assertArrayEquals(new int[] {1, 1}, OaServer.adCounts(1));
	}

	/** A tap on a splash ad that has no page, once the start's checks are done: the ad runs out and the app goes on. */
	@Test
	public void tapOnAdWithoutPage() {
		Host.clockAwayFrom(8 * 60, 10 * 60);
		OaRun.logIn("zhangsan", "Zs@123456");
		Host.tapIcon();
		assertTrue(Host.follow(30000) instanceof MainActivity);
		File image = new File(Constants.AD_PHOT + Utils.encryptByMD5("http://127.0.0.1:18680/img/ad1.png"));
		assertTrue("ad image", Host.runUntil(image::exists, 30000));
		Activity splash = Host.tapIcon();
		assertTrue("ad shown", Host.runUntil(() -> splash.findViewById(R.id.iv_ad).isShown(), 10000));
		assertTrue("checked", Host.runUntil(() -> (Boolean) field(splash, "isCheckOK"), 10000));
		((ADImageEntity) field(splash, "adImageEntity")).ad_url = null;
		splash.findViewById(R.id.iv_ad).performClick();
		assertTrue("left", Host.runUntil(splash::isFinishing, 10000));
	}

	/**
	 * The splash ad tapped while the start's checks still run, and they end after the ad request's
	 * 3 s: the splash stays behind the ad's page.
	 */
	@Test
	public void tapOnAdBeforeChecksEnd() throws Exception {
		Host.clockAwayFrom(8 * 60, 10 * 60);
		OaRun.logIn("zhangsan", "Zs@123456");
		Host.tapIcon();
		assertTrue(Host.follow(30000) instanceof MainActivity);
		File image = new File(Constants.AD_PHOT + Utils.encryptByMD5("http://127.0.0.1:18680/img/ad1.png"));
		assertTrue("ad image", Host.runUntil(image::exists, 30000));
		// the start's last check, the address-book update, waits for the database this long
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.beginTransaction();
		Activity splash = Host.tapIcon();
		try {
			assertTrue("ad shown", Host.runUntil(() -> splash.findViewById(R.id.iv_ad).isShown(), 10000));
			assertFalse("checks still running", (Boolean) field(splash, "isCheckOK"));
			splash.findViewById(R.id.iv_ad).performClick();
			Thread.sleep(3500); // past the ad request's 3 s
		} finally {
			db.endTransaction();
		}
		assertTrue("checked", Host.runUntil(() -> (Boolean) field(splash, "isCheckOK"), 10000));
		assertFalse("left with the ad page open", splash.isFinishing());
		Activity page = Host.follow(5000);
		assertTrue("ad page: " + page, page instanceof HtmlViewActivity);
	}

	/** The splash screen's state that it shows nowhere. */
	private static Object field(Activity splash, String name) {
		try {
			Field f = SplashActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(splash);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
