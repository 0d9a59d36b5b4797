/*
 * Checks that switching the IM language from Chinese to English restarts the app in English. With
 * the zh-rCN qualifier, resources start in Chinese, so the settings screen first shows "通用设置".
 * Zhangsan opens the language screen from there, picks list position 1 and confirms. The test then
 * expects the restarted main screen to show "Messages" and a new settings screen to show "General
 * settings".
 */
package com.mirero.ecloud;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION, qualifiers = "zh-rCN")
public class LanguageSettingActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** On a Chinese phone zhangsan picks English in the IM settings: the restarted app and the settings show English. */
	@Test
	public void switchToEnglish() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		Activity common = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class));
		assertTrue(Host.visibleTexts(common).contains("通用设置"));
		common.findViewById(R.id.language_bg_layout).performClick();
		Activity language = Host.follow(5000);
		assertTrue("language: " + language, language instanceof LanguageSettingActivity);
		((ListView) language.findViewById(R.id.lang_listview)).performItemClick(null, 1, 1);
		// The choice takes effect only when confirmed with this top button. The item click alone
		// only selects the row.
		language.findViewById(R.id.function_text_button).performClick();

		Activity main = Host.follow(5000);
		assertTrue("restarted: " + Host.visibleTexts(main), Host.visibleTexts(main).contains("Messages"));
		// A new settings screen is launched, because the first one's views were built with Chinese
		// resources.
		common = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class));
		assertTrue(Host.visibleTexts(common).toString(), Host.visibleTexts(common).contains("General settings"));
	}
}
