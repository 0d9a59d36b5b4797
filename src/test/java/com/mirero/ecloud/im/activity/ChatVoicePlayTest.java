package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.utils.VoicePlayer;
import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatVoicePlayTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** lisi sends zhangsan a voice message; zhangsan's chat downloads it; tapping it plays it to its end. */
	@Test
	public void playVoice() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		// the device's player: a voice file plays for two seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanOnline(service);
			assertTrue("login settled", Host.runUntil(() -> !ECloudApp.i().isLoginAndWait, 20000));
			ImRun.mountStorage();

			File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
			ChatVoiceTest.speak(voice);
			String url = lisi.upload(voice);
			assertNotNull("lisi uploaded the voice", url);
			lisi.sendFile(ImRun.ZHANGSAN, 2, voice.getName(), url, 2);

			Activity chat = ImRun.openChat(lisi);
			ListView list = chat.findViewById(R.id.listview);
			int[] row = { -1 };
			// the chat's rows bound as the screen draws them: the voice row downloads its file
			assertTrue("voice downloaded", Host.runUntil(() -> (row[0] = downloadedVoice(list)) >= 0, 15000));
			list.getAdapter().getView(row[0], null, list).findViewById(R.id.voiceLayout).performClick();
			assertTrue("playing", VoicePlayer.getInstance().isPlaying());
			// the user listens for three seconds
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
			assertTrue("played to its end", !VoicePlayer.getInstance().isPlaying());
		} finally {
			lisi.close();
		}
	}

	/** The position of a received voice message whose file is here; -1 if none. */
	public static int downloadedVoice(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list);
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatContentModel) {
				ChatContentModel m = (ChatContentModel) item;
				if (m.getContenttype() == 2 && m.getAttachment() != null && m.getAttachment().length() > 0
						&& new File(m.getAttachment()).length() > 0) {
					return i;
				}
			}
		}
		return -1;
	}
}
