/*
 * Robolectric test that the app's notice polling turns a new message on the OA server into a
 * system notification. After zhangsan logs in, the NoticeService start the main screen asked for
 * is run, lisi sends a message over the server's HTTP API, and the alarm the service set is fired.
 * Firing it requests another service start, which is run the same way before the notifications are
 * read. Robolectric does not run requested services by itself, so startNoticeService drains the
 * queue of started services and builds only NoticeService ones.
 */
package com.dordator.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dordator.android.activity.MainActivity;
import com.dordator.android.fragment.MessagesTest;
import com.dordator.android.DBmodel.LoginInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	/** lisi sends a message to the user from his own session on the OA server. */
	private static void lisiSends(int to, String content) throws Exception {
		// The simulate header lets /simulate/load return lisi's session without a password; its
		// JSON gives the token and user id used to send.
		String login = post("/simulate/load", null, "{\"username\":\"lisi\"}");
		String token = com.google.gson.JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString();
		String lisi = com.google.gson.JsonParser.parseString(login).getAsJsonObject().get("user_id").getAsString();
		// The body is built by string concatenation, so content must not hold quotes or
		// backslashes or the JSON breaks.
		post("/1.0/message/slmobile", token, "{\"sendid\":" + lisi + ",\"reciveid\":" + to + ",\"content\":\"" + content + "\"}");
	}

	private static String post(String path, String token, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18680" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("simulate", "1");
		if (token != null) {
			c.setRequestProperty("access_token", token);
		}
		// The body is written before getInputStream sends the request; an error status makes
		// getInputStream throw, so a failed call fails the test.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Starts the polls that were asked for, as the system would (the IM service is not part of this job). */
	private static void startNoticeService() {
		Intent intent;
		// getNextStartedService removes each queued start, so the loop empties the queue and
		// starts for other services are dropped, not kept for later.
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && NoticeService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(NoticeService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	private static String shown(NotificationManager nm) {
		StringBuilder shown = new StringBuilder();
		// One line per notification in the form title / text, which the test's contains check
		// matches against.
		for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
			shown.append(Shadows.shadowOf(n).getContentTitle()).append(" / ").append(Shadows.shadowOf(n).getContentText()).append('\n');
		}
		return shown.toString();
	}

	@Test
	public void newMessageNotified() throws Exception {
		MainActivity main = MessagesTest.logIn();
		Host.runUntil(() -> false, 2000);
		// the main screen started the poll: the first one only sets the time to ask from
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		startNoticeService();
		Host.runUntil(() -> false, 2000);
		lisiSends(LoginInfo.getCurrentUserID(main), "明天开会");
		// Makes sure the message is stamped more than a second after the poll began before the
		// alarm fires.
		Thread.sleep(1100);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertTrue("alarm set", alarm != null);
		// Sending the alarm's PendingIntent does what the alarm would do: it queues a service
		// start, which the next line runs.
		alarm.operation.send();
		startNoticeService();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// lisi's message is in the personal module (Notices): its count goes up and its title shows
		Host.runUntil(() -> shown(nm).contains("李四的消息"), 10000);
		assertTrue(shown(nm), shown(nm).contains("您有2条Notices未读消息 / 李四的消息"));
	}
}
