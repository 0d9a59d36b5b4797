package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatVoiceTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan holds the talk button for two seconds and lets go; lisi gets the voice message with its length. */
	@Test
	public void sendVoice() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanOnline(service);
			assertTrue("login settled", Host.runUntil(() -> !ECloudApp.i().isLoginAndWait, 20000));
			ImRun.mountStorage();
			// the user has let the app use the microphone
			org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);

			Activity chat = ImRun.openChat(lisi);
			chat.findViewById(R.id.iv_chat_type).performClick(); // voice mode
			View talk = chat.findViewById(R.id.chat_talk_layout);
			assertTrue("talk button shown", talk.getVisibility() == View.VISIBLE);
			talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
			File recording = recording(chat);
			assertNotNull("recording started", recording);
			speak(recording);
			Host.runUntil(() -> false, 2100);
			talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));

			ListView list = chat.findViewById(R.id.listview);
			ChatMessage[] got = new ChatMessage[1];
			// the chat's rows bound as the screen draws them: the new row starts its upload
			assertTrue("lisi got the voice", Host.runUntil(() -> {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					list.getAdapter().getView(i, null, list);
				}
				return (got[0] = lisi.receivedFile(2)) != null;
			}, 20000));
			assertTrue("length sent: " + got[0].getFilesize(), got[0].getFilesize() >= 2);
		} finally {
			lisi.close();
		}
	}

	static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}

	/** The file the chat records into (record*.amr in the chat's voice folder); null if none. */
	static File recording(Activity chat) {
		File found = null;
		for (File dir : new File[] { android.os.Environment.getExternalStorageDirectory(), chat.getFilesDir().getParentFile() }) {
			found = find(dir);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static File find(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return null;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				File found = find(f);
				if (found != null) {
					return found;
				}
			} else if (f.getName().startsWith("record") && f.getName().endsWith(".amr")) {
				return f;
			}
		}
		return null;
	}

	/** What the microphone gives the recorder (the sandbox's recorder writes nothing): an AMR header and silent frames. */
	static void speak(File recording) throws IOException {
		try (FileOutputStream out = new FileOutputStream(recording)) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (int i = 0; i < 100; i++) {
				out.write(new byte[] { 0x04, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			}
		}
	}
}
