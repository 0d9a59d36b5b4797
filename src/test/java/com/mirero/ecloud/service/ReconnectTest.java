/*
 * Restarts the IM server under a logged-in zhangsan and checks that the app logs in again by
 * waiting for a message from lisi to be stored. It then reports Wi-Fi connected with no mobile
 * network and broadcasts the connectivity change, checking the app still reports a connection
 * afterwards. Lisi's connection is closed in a finally block before the network part.
 */
package com.mirero.ecloud.service;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Host;
import standin.Servers;
import standin.im.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ReconnectTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * The IM server drops every connection and comes back; the app logs in again and gets new messages.
	 * Then, on a Wi-Fi tablet (no mobile network), the Wi-Fi comes up: the app stays online.
	 */
	@Test
	public void lostConnectionReconnects() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		ImServer.stop();
		// Stopping and starting the server on port 18600 drops every open connection, which is
		// what forces the app to reconnect.
		ImServer.start(18600);

		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			lisi.sendText(ImRun.ZHANGSAN, "重连后的消息");
			// A one-to-one chat is keyed by the other user's id, here lisi's.
			String chatid = String.valueOf(lisi.userId);
			// The 40 second limit covers the app noticing the drop, logging in again and storing
			// the message.
			assertTrue("message after reconnect stored", Host.runUntil(() -> ChatDAO.getInstance()
					.getChatContentTotalCount(chatid, ECloudApp.i().getLoginInfo().getUserid(), "重连后的消息") > 0, 40000));
		} finally {
			lisi.close();
		}

		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile network while Wi-Fi reports connected builds the tablet case.
		Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The looper is pumped for 500 ms so the app handles the broadcast before the connection
		// is checked.
		Host.runUntil(() -> false, 500);
		assertTrue("still online on Wi-Fi", ECloudApp.i().isConnect());
	}
}
