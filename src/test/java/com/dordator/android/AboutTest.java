/*
 * Exercises the about screen's manual version check through the running app. Servers is started
 * once before the class and stopped after it, and the @After hook clears OaServer's forced
 * version. The single test opens the about screen through MeTest.openFromMe and checks the "newest
 * version" toast. It then forces version 99.0.0, waits out the button's tap guard, and taps the
 * upgrade dialog's left button. Last, it takes the installer intent and reads its content byte by
 * byte to check the downloaded package's size.
 */
package com.dordator.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dordator.android.activity.MyAboutActivity;
import com.dordator.android.view.CheckVersionAlertDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatars are shown from files; the legacy mode cannot decode those
public class AboutTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	@After
	public void noNewVersion() {
		// Runs after each test, passed or failed, so the forced version the test sets cannot leak
		// into a later test.
		OaServer.setForcedVersion(null);
	}

	/**
	 * The manual check against the download page: without a newer version it says so; a newer one
	 * is offered, and "update now" downloads the package and hands it to the installer.
	 */
	@Test
	public void versionCheckAndUpgrade() throws Exception {
		Activity about = MeTest.openFromMe(R.id.bt_about, "about", MyAboutActivity.class);
		about.findViewById(R.id.check_Version).performClick();
		String newest = about.getString(R.string.text_NewestVersion);
		// Host.runUntil returns whether the condition held within 5000 ms; the toast comes after
		// the click, so a plain check right after performClick could miss it.
		assertTrue(Host.runUntil(() -> newest.equals(ShadowToast.getTextOfLatestToast()), 5000));

		OaServer.setForcedVersion("99.0.0");
		// A condition that is never true turns runUntil into a plain wait of the full 600 ms.
		Host.runUntil(() -> false, 600); // the button ignores a second tap within 500 ms
		about.findViewById(R.id.check_Version).performClick();
		assertTrue("upgrade dialog", Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckVersionAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
		assertEquals(about.getString(R.string.text_NewVersion), title.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();

		Application app = RuntimeEnvironment.getApplication();
		// A one-element array, because the lambda can only capture effectively final locals;
		// getNextStartedActivity removes each intent it returns, so intents that are not
		// ACTION_VIEW are dropped while polling.
		Intent[] install = new Intent[1];
		assertTrue("installer asked", Host.runUntil(() -> {
			Intent started = Shadows.shadowOf(app).getNextStartedActivity();
			if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
				install[0] = started;
			}
			return install[0] != null;
		}, 15000));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		long size = 0;
		// Reads the package through the content resolver one byte per read() call, so the check
		// works on whatever URI the app put in the intent; 64 * 1024 = 65536 bytes are expected.
		try (InputStream in = app.getContentResolver().openInputStream(install[0].getData())) {
			while (in.read() >= 0) {
				size++;
			}
		}
		assertEquals("the downloaded package", 64 * 1024, size);
		// After the installer is asked, the about screen is expected to be closing.
		assertTrue(about.isFinishing());
	}
}
