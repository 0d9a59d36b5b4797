/*
 * Reuses RobotChatTest.openRobotChat for login and navigation, then types into et_message, taps
 * send and polls the chat rows through RobotChatTest.shows, which matches substrings.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class RobotQuestionTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** A typed question, worded unlike the robot's own, gets the answer of the question it is most like. */
	@Test
	public void typedQuestion() {
		Activity chat = RobotChatTest.openRobotChat();
		ListView list = chat.findViewById(R.id.listview);
		((EditText) chat.findViewById(R.id.et_message)).setText("密码忘了怎么办？");
		chat.findViewById(R.id.send_button).performClick();
		// Only the answer text is checked, not the echoed question, and it must appear within 15
		// seconds.
		assertTrue("answer: " + ChatRows.of(list), Host.runUntil(() -> RobotChatTest.shows(list, "用手机验证码重设"), 15000));
	}
}
