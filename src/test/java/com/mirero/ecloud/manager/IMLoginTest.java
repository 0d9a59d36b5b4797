/*
 * Checks that an OA login as zhangsan lands on MainActivity and that the communication service
 * prepared beforehand then reports him online with the IM server. The servers start once for the
 * class and stop after it.
 */
package com.mirero.ecloud.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class IMLoginTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** After the OA login of zhangsan the app logs him into the IM server. */
	@Test
	public void imLoginAfterOaLogin() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		Activity main = ImRun.oaLogin("zhangsan", "Zs@123456");
		assertNotNull("no screen after login", main);
		// The screen is matched by simple class name, so any activity named MainActivity passes
		// regardless of package.
		assertTrue("main screen: " + main, main.getClass().getSimpleName().equals("MainActivity"));
		// The same service controller made before the login is the one asked about the IM state.
		assertTrue("IM login", ImRun.imOnline(service));
	}
}
