/*
 * Checks that a default chat background picked through the chat info, chat settings and picture
 * picker screens is kept for zhangsan. lisi logs in on his own connection first, so zhangsan has a
 * chat to open, and the finally block closes that connection even when an assertion fails.
 */
package com.mirero.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dordator.android.R;
import com.mirero.ecloud.service.CommunicationService;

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
public class ChatSettingActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** From the chat's info, chat background, default pictures: picking the second one keeps it for zhangsan. */
	@Test
	public void chooseDefaultChatBackground() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);

			Activity info = ImRun.openChatInfo(ImRun.openChat(lisi));
			info.findViewById(R.id.chat_bg_view).performClick();
			Activity setting = Host.follow(10000);
			assertTrue("chat settings: " + setting, setting instanceof ChatSettingActivity);
			setting.findViewById(R.id.default_bg_layout).performClick();
			Activity pictures = Host.follow(10000);
			assertTrue("default pictures: " + pictures, pictures instanceof ChatBgSelectActivity);
			pictures.findViewById(R.id.default_chat_bg1).performClick();
			assertTrue("picked", pictures.isFinishing());
			// The picker's result is handed over by hand; the settings screen closes only after it
			// gets it.
			ImRun.returnResult(setting, pictures);

			assertTrue("settings closed", setting.isFinishing());
			// The key is the user id plus "chat_bg", so each user has his own background.
			String key = ImRun.ZHANGSAN + "chat_bg";
			assertEquals("chat_bg_default1", setting.getSharedPreferences(setting.getString(R.string.packagename),
					Context.MODE_PRIVATE).getString(key, null));
			assertNotNull("background set", ChatSettingActivity.getChatBackground());
		} finally {
			lisi.close();
		}
	}
}
