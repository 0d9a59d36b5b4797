/*
 * Drives the new-group flow end to end. ImRun opens a group chat with the lisi peer as a member,
 * and the test types and sends a text from that chat screen. It then waits up to ten seconds for
 * the peer's own connection to receive the text. The peer is closed in finally, so its connection
 * ends even when an assertion fails.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;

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
public class ContactSelectActivityTest {

	/**
	 * One set of servers serves every test in the class: it starts once before any test and stops
	 * after all of them.
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan picks sunqi and lisi on the chats tab's new-chat picker; the group chat opens and lisi gets its text. */
	@Test
	public void createGroupFromContactPicker() {
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			Activity chat = ImRun.openNewGroup(lisi);
			((EditText) chat.findViewById(R.id.et_message)).setText("群里好");
			chat.findViewById(R.id.send_button).performClick();
			assertTrue("lisi received the group text", Host.runUntil(() -> lisi.receivedText("群里好"), 10000));
		} finally {
			lisi.close();
		}
	}
}
