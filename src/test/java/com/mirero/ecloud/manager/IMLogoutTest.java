/*
 * Checks that quitting the OA as zhangsan also ends his IM session. A second client, lisi, watches
 * zhangsan's online state through the status notices it collects, read by status. The test first
 * waits for lisi to see zhangsan online, then quits and waits for offline, and finally checks the
 * app reports no connection. Lisi's connection is closed in a finally block.
 */
package com.mirero.ecloud.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.UserStatus;
import com.mirero.ecloud.service.CommunicationService;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class IMLogoutTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan quits the OA; the main screen closes and logs him out of the IM: lisi sees him go offline. */
	@Test
	public void oaLogoutTakesImOffline() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			Activity main = ImRun.zhangsanWithOrg(service);
			// Waiting for 1 first matters: status starts at -1 and only turns 0 after a notice
			// names zhangsan, so the later offline check proves a real change.
			assertTrue("lisi sees zhangsan online", Host.runUntil(() -> status(lisi) == 1, 10000));

			ImRun.quit(main);

			assertTrue("lisi sees zhangsan offline", Host.runUntil(() -> status(lisi) == 0, 10000));
			// Besides lisi's view, the app itself must no longer report a connection.
			assertFalse("app still connected", ECloudApp.i().isConnect());
		} finally {
			lisi.close();
		}
	}

	/** zhangsan's online type in the last status notice lisi got; -1 if none told of him. */
	@SuppressWarnings("unchecked")
	private static int status(ImRun.Peer peer) {
		int last = -1;
		// Every collected event is scanned in order, so the value from the last status notice
		// naming zhangsan wins; notices without him leave it unchanged.
		for (Object[] e : peer.events) {
			if (e[0].equals("onUserStatusNotice")) {
				// The event's second element is the argument array, whose first argument is the
				// map from user id to status.
				UserStatus s = ((Map<Integer, UserStatus>) ((Object[]) e[1])[0]).get(ImRun.ZHANGSAN);
				if (s != null) {
					last = s.getOnLinetype();
				}
			}
		}
		return last;
	}
}
