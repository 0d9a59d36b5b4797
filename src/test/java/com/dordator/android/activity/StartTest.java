package com.dordator.android.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dordator.android.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

/**
 * The signed-in test runs last (by name): the work that its login starts in the background may
 * outlive it and reopen its database, where the user is stored for auto-login.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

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
		OaServer.setForcedVersion(null);
	}

	@Test
	public void newUserStartsAtLogin() {
		Activity splash = Host.tapIcon();
		assertTrue(splash instanceof SplashActivity);
		Activity next = Host.follow(15000);
		assertTrue(String.valueOf(next), next instanceof LoginActivity);
	}

	@Test
	public void storedAutoLoginUserStartsAtMain() {
		assertNotNull(Screens.signedIn());
		// what the main screen asked of the system (the permission request) is not the start
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			continue;
		}
		Host.tapIcon();
		Activity next = Host.follow(30000);
		assertTrue(String.valueOf(next), next instanceof MainActivity);
	}

	@Test
	public void forcedVersionShowsUpgradeDialog() {
		OaServer.setForcedVersion("99.0.0");
		Activity splash = Host.tapIcon();
		String title = splash.getString(R.string.text_NewVersion);
		assertTrue(Host.runUntil(() -> Screens.texts(ShadowDialog.getLatestDialog()).contains(title), 10000));
		assertTrue(Screens.texts(ShadowDialog.getLatestDialog()).contains(splash.getString(R.string.text_update_now)));
	}
}
