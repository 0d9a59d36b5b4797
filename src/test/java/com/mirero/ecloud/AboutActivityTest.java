/*
 * Robolectric tests of the about screen, run against the local IM and file servers that Servers
 * starts once for the class and stops after it. One test marks the user invalid in the app's
 * preferences and expects the screen to finish on launch. The other logs zhangsan in, puts a
 * package on the file server, has the IM server offer 1.00.002, and follows the check, the upgrade
 * screen and the download through to the installer's intent.
 */
package com.mirero.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mirero.ecloud.service.CommunicationService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;
import standin.im.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class AboutActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	@After
	public void noUpgrade() {
		// Nulls clear the forced offer, so the next test against the still-running servers is not
		// offered the upgrade.
		ImServer.setForcedVersion(null, null, null);
	}

	/** A user the IM server has declared invalid: the about screen closes at once. */
	@Test
	public void invalidUserCloses() {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the flag is stored before the launch below reads it.
		app.getSharedPreferences(app.getString(R.string.packagename), Context.MODE_PRIVATE).edit().putBoolean("invaliduser", true).commit();
		assertTrue(Host.launch(new Intent(app, AboutActivity.class)).isFinishing());
	}

	/**
	 * The IM server offers 1.00.002 with its package and release notes on the file server: the about
	 * screen's check opens the upgrade screen with the notes, and "upgrade" downloads the package and
	 * hands it to the installer.
	 */
	@Test
	public void checkAndUpgrade() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);
		File apk = new File(app.getExternalFilesDir(null), "ecloud-1.00.002.apk");
		// 30000 zero bytes, the length checked at the end to show that the installer gets the
		// whole download.
		Files.write(apk.toPath(), new byte[30000]);
		String token = new ImRun.Peer().upload(apk);
		assertNotNull("package on the file server", token);
		// The third argument is the notes that the upgrade screen must show after "\r\n".
		ImServer.setForcedVersion("1.00.002", app.getString(R.string.filedownload_url) + "/?token=" + token, "修复了已知问题");

		Activity about = Host.launch(new Intent(app, AboutActivity.class));
		about.findViewById(R.id.update_layout).performClick();
		Activity upgrade = Host.follow(10000);
		assertTrue("upgrade: " + upgrade, upgrade instanceof UpgradeActivity);
		assertEquals(app.getString(R.string.exist_new_version) + "1.00.002", ((TextView) upgrade.findViewById(R.id.version_text)).getText().toString());
		assertEquals(app.getString(R.string.version_hint), ((TextView) about.findViewById(R.id.update_name)).getText().toString());
		assertTrue("notes", Host.runUntil(() -> ((TextView) upgrade.findViewById(R.id.upgrade_msg_text)).getText().toString().endsWith("\r\n修复了已知问题"), 10000));

		upgrade.findViewById(R.id.upgrade_btn).performClick();
		Intent download;
		// Drains the queued service starts until the download request; the earlier ones come from
		// the login.
		while (!CommunicationService.ACTION_INTENT_DOWNLOADAPP.equals((download = Shadows.shadowOf(app).getNextStartedService()).getAction())) {
			// passed over: the app's earlier starts of the service
		}
		// The host's part: the app only asks for the start, so the intent is handed to the service
		// here, with start id 2 after the 1 that ImRun.imOnline uses.
		service.withIntent(download).startCommand(0, 2);
		// A one-slot array lets the lambda keep the install intent once it is seen.
		Intent[] install = new Intent[1];
		assertTrue("installer asked", Host.runUntil(() -> {
			Intent started = Shadows.shadowOf(app).getNextStartedActivity();
			if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
				install[0] = started;
			}
			return install[0] != null;
		}, 15000));
		// The MIME type that the system installer handles, so the intent is an install request and
		// not just any view.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(30000, new File(install[0].getData().getPath()).length());
	}
}
