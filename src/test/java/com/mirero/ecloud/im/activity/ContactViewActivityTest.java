/*
 * Checks lisi's contact card twice within one service run. The first pass reads his name,
 * department path, fetched position and phone. Then zhangsan quits, lisi edits his mail over a
 * separate peer connection, and a fresh login must show the new mail. The same ServiceController
 * is reused for both logins, and text() reads a TextView's current string.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.protocol.outgoing.Out0029;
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
public class ContactViewActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * A tap on lisi's picture in the tree opens his card: name, department path and mobile. lisi
	 * changes his mail while zhangsan is logged out; at zhangsan's next login his card shows the new one.
	 */
	@Test
	public void contactCardShowsThePerson() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		Activity main = ImRun.zhangsanWithOrg(service);

		Activity card = ImRun.lisiCard(ImRun.treeToLisi());
		// Polled up to ten seconds; on failure the message carries every visible text of the card.
		assertTrue("card: " + Host.visibleTexts(card), Host.runUntil(() ->
				"lisi".equals(((TextView) card.findViewById(R.id.tv_contact_name)).getText().toString()), 10000));
		assertEquals("总公司/技术部/移动开发组", ((TextView) card.findViewById(R.id.tv_contact_dept)).getText().toString());
		// The position is polled, and the phone is asserted straight after it without a wait of
		// its own.
		assertTrue("details fetched", Host.runUntil(() -> "移动开发工程师".equals(text(card, R.id.tv_contact_position)), 10000));
		assertEquals("13800000002", text(card, R.id.tv_contact_phone));

		// The edit happens between this quit and the next login, so the second card can only get
		// the new mail through that login.
		ImRun.quit(main);
		ImRun.Peer lisi = new ImRun.Peer();
		assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
		// Out0029 carries lisi's id, the value 14 and the new mail; the peer waits for
		// onUserInfoEdit before it closes, so the edit is confirmed first.
		lisi.send(new Out0029(lisi.userId, 14, "lisi@new.example"));
		assertNotNull("mail edited", lisi.await("onUserInfoEdit", 10000));
		lisi.close();

		ImRun.zhangsanWithOrg(service);
		Activity again = ImRun.lisiCard(ImRun.treeToLisi());
		assertTrue("card: " + Host.visibleTexts(again), Host.runUntil(() -> "lisi@new.example".equals(text(again, R.id.tv_contact_email)), 10000));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
