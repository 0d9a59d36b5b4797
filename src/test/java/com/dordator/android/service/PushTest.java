package com.dordator.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dordator.android.OaRun;
import com.dordator.android.activity.SplashActivity;
import com.dordator.android.activity.WelcomeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.push.HmsMessageService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** Logged in, the main screen fetches the HMS token and the app sends it to the OA server. */
	@Test
	public void pushTokenIsSentAndAMessageOpensTheApp() throws Exception {
		OaRun.logIn("zhangsan", "Zs@123456");

		// HMS Core hands the new token to the app's push service; the app sends it to the OA server.
		assertTrue(Host.runUntil(() -> !Host.startRequestedServices().isEmpty(), 10000));
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE)
				.getString("hw_decicetken", null);
		assertNotNull(token);
		assertTrue(Host.runUntil(() -> token.equals(serverDeviceToken("zhangsan")), 10000));

		// A pushed message shows a notification that opens WelcomeActivity.
		Context app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(HmsMessageService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
		push.putExtra(HmsMessageService.EXTRA_MESSAGE_TYPE, HmsMessageService.TYPE_RECEIVED_MESSAGE);
		push.putExtra("data", "{\"title\":\"会议通知\",\"content\":\"下午三点开会\"}");
		app.startService(push);
		Host.startRequestedServices();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = Shadows.shadowOf(nm).getNotification(NotificationUtils.NOTICE_ID);
		assertNotNull("no notification", n);
		assertEquals("会议通知", Shadows.shadowOf(n).getContentTitle().toString());
		assertEquals(1, app.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE).getInt("unReadCount", 0));
		Intent opened = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());

		// The app is running: WelcomeActivity just closes and brings the running screens back.
		Activity welcome = Host.launch(opened);
		assertTrue(welcome.isFinishing());
	}

	/** When the app is not running, WelcomeActivity hands on to the start (the splash). */
	@Test
	public void welcomeStartsTheAppWhenNotRunning() {
		Context app = RuntimeEnvironment.getApplication();
		Activity welcome = Host.launch(new Intent(app, WelcomeActivity.class));
		assertTrue(welcome.isFinishing());
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
	}

	/** What the OA server holds as the person's device token (simulate mode answers it without a password). */
	private static String serverDeviceToken(String username) {
		JsonObject login = simulate(username);
		return login == null ? null : login.get("device_token").getAsString();
	}

	private static JsonObject simulate(String username) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18680/simulate/load").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("simulate", "1");
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(("{\"username\":\"" + username + "\"}").getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				return new JsonParser().parse(body).getAsJsonObject();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
