/*
 * Checks that a received voice message can be turned into text. Lisi uploads a known recording and
 * sends it to zhangsan as a file message. Zhangsan opens the chat and waits until the voice row's
 * file is downloaded. The test then picks "to text" from that row's menu and polls the text screen
 * until the recognised sentence appears. Lisi's connection is closed in the finally block.
 */
package com.mirero.ecloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.im.activity.ChatVoicePlayTest;
import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class VoiceToTextActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** lisi sends zhangsan a voice message; its menu's "to text" shows what lisi said (a recording the robot knows). */
	@Test
	public void voiceToText() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			// Unlike the other tests, zhangsan only logs in here, and the test waits for the app's
			// `isLoginAndWait` flag to clear before uploading.
			ImRun.zhangsanOnline(service);
			assertTrue("login settled", Host.runUntil(() -> !ECloudApp.i().isLoginAndWait, 20000));
			ImRun.mountStorage();
			// The path is relative to the directory the tests run in.
			File voice = new File("stubs/data/robot-voice/mima.amr");
			String url = lisi.upload(voice);
			assertNotNull("lisi uploaded the voice", url);
			// Type 2 marks a voice message, where the picture test uses 1.
			lisi.sendFile(ImRun.ZHANGSAN, 2, voice.getName(), url, 2);

			Activity chat = ImRun.openChat(lisi);
			ListView list = chat.findViewById(R.id.listview);
			int[] row = { -1 };
			// the chat's rows bound as the screen draws them: the voice row downloads its file
			assertTrue("voice downloaded", Host.runUntil(() -> (row[0] = ChatVoicePlayTest.downloadedVoice(list)) >= 0, 15000));
			// The voice row's menu hangs on its voice layout and not on a content cell.
			ImRun.menuItem(list.getAdapter().getView(row[0], null, list).findViewById(R.id.voiceLayout), chat.getString(R.string.voicetotext));

			Activity text = Host.follow(10000);
			assertTrue("screen: " + text, text instanceof VoiceToTextActivity);
			TextView said = text.findViewById(R.id.image_text_tv);
			// The text arrives after the screen opens, so it is polled for up to 15000 ms instead
			// of read once.
			assertTrue("text: " + said.getText(), Host.runUntil(() -> "忘记密码怎么办".equals(said.getText().toString()), 15000));
		} finally {
			lisi.close();
		}
	}
}
