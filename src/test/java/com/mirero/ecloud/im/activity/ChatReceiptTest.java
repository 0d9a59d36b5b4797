/*
 * Checks a receipt-mode one-to-one chat end to end against the test servers, which the class
 * starts once before its tests and stops after them. The lisi peer is a second IM client on its
 * own connection. The app sends from its real chat screen, and the peer waits for the text and
 * answers with a read receipt for that message id. The row texts, read through ChatRows, must then
 * change from the unread label to the read label.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0073;
import com.mirero.ecloud.model.ChatMessage;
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
public class ChatReceiptTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan sends in receipt mode; lisi reads it and answers with a receipt; zhangsan's bubble shows it read. */
	@Test
	public void senderSeesReceipt() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanOnline(service);
			// the user opens a chat once the app has loaded the organisation after the login
			assertTrue("login settled", Host.runUntil(() -> !ECloudApp.i().isLoginAndWait, 20000));

			Activity chat = ImRun.openChat(lisi);
			GridView menu = chat.findViewById(R.id.menu_grid_view);
			// Position and id 4 are zero-based, so this is the fifth cell of the menu grid.
			menu.performItemClick(null, 4, 4); // receipt message
			((EditText) chat.findViewById(R.id.et_message)).setText("请阅读");
			chat.findViewById(R.id.send_button).performClick();
			assertTrue("lisi received", Host.runUntil(() -> lisi.receivedText("请阅读"), 10000));
			// Taking the first received message assumes the peer got nothing else before this
			// send.
			ChatMessage m = lisi.received.get(0);
			// A receipt value of 1 shows that the receipt request travelled with the message.
			assertEquals("receipt asked", 1, m.getReceipt());

			ListView list = chat.findViewById(R.id.listview);
			assertTrue("unread shown: " + ChatRows.of(list),
					ChatRows.of(list).contains(chat.getString(R.string.unread)));
			// The receipt's time is whole seconds cast to int, so 5,250 ms gives 5. The message id
			// ties the receipt to the bubble being checked.
			lisi.send(new Out0073(lisi.userId, ImRun.ZHANGSAN, m.getMessageId(), (int) (System.currentTimeMillis() / 1000L), 0));
			assertTrue("read shown: " + ChatRows.of(list),
					Host.runUntil(() -> ChatRows.of(list).contains(chat.getString(R.string.readed)), 10000));
		} finally {
			// Closing in finally drops the peer's connection even when an assertion fails.
			lisi.close();
		}
	}
}
