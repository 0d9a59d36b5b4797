/*
 * Starts the communication service with its keep-alive action while zhangsan is online. The test
 * checks that the time check's answer sets the app's server time, that the app stays connected,
 * and that the service's connectivity receiver is still registered exactly once after this extra
 * start.
 */
package com.mirero.ecloud.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;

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

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class KeepAliveTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * The keep-alive alarm's start sends Out0027 and Out0083; the time check's answer sets the server time.
	 * The service's network receiver stays registered once, however often the alarm starts it.
	 */
	@Test
	public void keepAliveChecksTime() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanOnline(service);

		// Zeroing the server time first means a value above 0 can only come from this round's
		// answer.
		ECloudApp.i().setServerCurrentTime(0);
		// Start id 2 makes this a second start of the already running service.
		service.withIntent(new Intent("com.mirero.ecloud.communication.KEEP_ALIVE")).startCommand(0, 2);
		assertTrue("time check answered", Host.runUntil(() -> ECloudApp.i().getServerCurrentTime() > 0, 10000));
		assertTrue("still online", ECloudApp.i().isConnect());
		int registered = 0;
		for (BroadcastReceiver r : Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
			// Only receivers declared inside CommunicationService are counted, found by the $ that
			// marks their nested class names.
			if (r.getClass().getName().startsWith(CommunicationService.class.getName() + "$")) {
				registered++;
			}
		}
		assertEquals("network receivers of the service", 1, registered);
	}
}
