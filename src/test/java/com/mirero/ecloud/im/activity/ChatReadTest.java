/*
 * Checks read receipts. lisi's peer sends a text built directly as a protocol message, and the
 * test waits until zhangsan's store holds it. It then opens the chat so the row is shown. Finally
 * it expects lisi's peer to be told of the read, with zhangsan as reader and the same message id.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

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
public class ChatReadTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** lisi asks for a read receipt; zhangsan opens the chat and reads it; lisi gets the receipt (In0075). */
	@Test
	public void readerSendsReceipt() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);

			int now = (int) (System.currentTimeMillis() / 1000L);
			// The mask keeps the int's 32 bits without sign extension, so the low half cannot
			// overwrite the user id in the high half; user 5 at second 1000 gives 5 × 2^32 + 1000.
			long msgid = ((long) lisi.userId << 32) | (now & 0xFFFFFFFFL);
			Out0061 out = new Out0061(lisi.userId, msgid, 0, "请回执", now, 0, 1, 0, 1, 0L);
			out.setReceiver(ImRun.ZHANGSAN);
			lisi.send(out);
			String chatid = String.valueOf(lisi.userId);
			assertTrue("message stored", Host.runUntil(() -> ChatDAO.getInstance()
					.getChatContentTotalCount(chatid, ECloudApp.i().getLoginInfo().getUserid(), "请回执") > 0, 20000));

			Activity chat = ImRun.openChat(lisi);
			ListView list = chat.findViewById(R.id.listview);
			// The receipt is awaited only after the row is shown, because the test counts on
			// showing it to trigger the receipt.
			assertTrue("message shown", Host.runUntil(() -> String.valueOf(ChatRows.of(list)).contains("请回执"), 10000));

			Object[] receipt = lisi.await("onMessageReadNotice", 10000);
			assertNotNull("no receipt reached lisi", receipt);
			assertEquals(ImRun.ZHANGSAN, receipt[0]);
			assertEquals(msgid, receipt[2]);
		} finally {
			lisi.close();
		}
	}
}
