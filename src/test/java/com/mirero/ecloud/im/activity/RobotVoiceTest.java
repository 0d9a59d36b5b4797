/*
 * Asks the robot a question by voice, using a recording the test writes itself. Storage is mounted
 * and audio permission granted, the robot chat is opened and voice mode is switched on. A
 * touch-down on the talk area then starts recording. The test overwrites the recording file with a
 * stored clip plus padding frames, waits, and sends touch-up. ChatVoiceTest supplies the touch
 * events and finds the recording file.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class RobotVoiceTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan asks the robot by voice: the recognised question shows as 您问小万：… and the robot answers it. */
	@Test
	public void voiceQuestion() throws Exception {
		ImRun.mountStorage();
		// RECORD_AUDIO is granted before the chat opens, ahead of the press on the talk area.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		Activity chat = RobotChatTest.openRobotChat();
		chat.findViewById(R.id.iv_chat_type).performClick(); // voice mode
		View talk = chat.findViewById(R.id.chat_talk_layout);
		talk.dispatchTouchEvent(ChatVoiceTest.touch(MotionEvent.ACTION_DOWN));
		File recording = ChatVoiceTest.recording(chat);
		// recording() must find the file the touch-down created; null means recording never
		// started.
		assertNotNull("recording started", recording);
		// the microphone hears zhangsan ask 年假怎么休 (the robot's reference recording of it), then silence
		try (FileOutputStream out = new FileOutputStream(recording)) {
			out.write(Files.readAllBytes(Paths.get("stubs/data/robot-voice/nianjia.amr")));
			// Twenty identical 13-byte frames are appended after the clip.
			for (int i = 0; i < 20; i++) {
				out.write(new byte[] { 0x04, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			}
		}
		// The condition is never true, so 2.1 seconds pass before the finger lifts.
		Host.runUntil(() -> false, 2100);
		talk.dispatchTouchEvent(ChatVoiceTest.touch(MotionEvent.ACTION_UP));

		ListView list = chat.findViewById(R.id.listview);
		// Both the recognised question with its prefix and the answer must appear within 20
		// seconds.
		assertTrue("asked and answered: " + ChatRows.of(list), Host.runUntil(() -> RobotChatTest.shows(list, "您问小万：年假怎么休")
				&& RobotChatTest.shows(list, "年假按工龄计算"), 20000));
	}
}
