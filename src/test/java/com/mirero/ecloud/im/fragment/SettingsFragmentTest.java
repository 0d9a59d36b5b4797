/*
 * Checks that the IM settings' sound and vibration switches stop message notifications. Lisi's
 * first message, with no chat open, must post a notification. The settings fragment is then added
 * to a plain FragmentActivity and both switches are clicked. After the shown notifications are
 * cleared, the second message must be stored without any new notification.
 */
package com.mirero.ecloud.im.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class SettingsFragmentTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * lisi's message to zhangsan (no chat open) alerts him with a notification; after he switches
	 * off sound and vibration in the IM settings (the fragment, which no screen of this build holds,
	 * shown as a screen of its own), the next message posts none.
	 */
	@Test
	public void messageNotification() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);
			NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			ShadowNotificationManager notifications = Shadows.shadowOf(manager);
			lisi.sendText(ImRun.ZHANGSAN, "你好");
			// Looks up the notification whose id equals the app-name string resource value and
			// waits up to 10 seconds for it.
			assertTrue("notified", Host.runUntil(() -> notifications.getNotification(R.string.app_name) != null, 10000));

			FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			// commitNow attaches the fragment synchronously, so its switch views can be found on
			// the next lines.
			screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
			// Each switch is clicked exactly once.
			screen.findViewById(R.id.tb_setting_phone_music).performClick();
			screen.findViewById(R.id.tb_setting_phone_shake).performClick();
			manager.cancelAll(); // the user clears it
			lisi.sendText(ImRun.ZHANGSAN, "在吗");
			String chat = String.valueOf(lisi.userId);
			// An unread count of 2 shows the second message was stored before notifications are
			// checked, so missing notifications do not just mean the message has not arrived.
			assertTrue("second message", Host.runUntil(() -> ChatDAO.getInstance().getUnreadCount(chat, ImRun.ZHANGSAN) == 2, 10000));
			// runUntil stays false if the condition never holds within one second, so assertFalse
			// requires an empty notification list for that whole second.
			assertFalse("no notification", Host.runUntil(() -> notifications.size() > 0, 1000));
		} finally {
			lisi.close();
		}
	}
}
