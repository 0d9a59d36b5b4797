/*
 * Tests forwarding a received text to a recent chat. Two peers log in. wangwu's message first
 * gives zhangsan a recent chat with him. lisi's text is then long-pressed in lisi's chat,
 * forwarded through the menu's forwarding item and sent to wangwu with ImRun.forwardTo. textRow
 * finds the adapter row that holds a given text.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.ChatContentModel;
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
public class ForwardActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan long-presses lisi's message, forwards it and picks the recent chat with wangwu; wangwu gets it. */
	@Test
	public void forwardMessageToRecentChat() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		ImRun.Peer wangwu = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			assertTrue("wangwu IM login", wangwu.login("wangwu", "Ww@123456"));
			ImRun.zhangsanWithOrg(service);
			wangwu.sendText(ImRun.ZHANGSAN, "王五在线");
			lisi.sendText(ImRun.ZHANGSAN, "明天九点出发");
			// Waits until wangwu's text is stored in ChatDAO, so the chat with him is there to
			// pick before forwarding.
			assertTrue("wangwu's chat stored", Host.runUntil(() -> ChatDAO.getInstance().getChatContentTotalCount(
					String.valueOf(wangwu.userId), ECloudApp.i().getLoginInfo().getUserid(), "王五在线") > 0, 15000));

			Activity chat = ImRun.openChat(lisi);
			ListView list = chat.findViewById(R.id.listview);
			// One-slot array so the polling lambda can hand back the row index it found.
			int[] row = { -1 };
			assertTrue("message shown", Host.runUntil(() -> (row[0] = textRow(list, "明天九点出发")) >= 0, 10000));
			// The row view is built from the adapter, and its chatContentCell goes to menuItem
			// with the app's own forwarding string, so the match follows the app's language.
			ImRun.menuItem(list.getAdapter().getView(row[0], null, list).findViewById(R.id.chatContentCell), chat.getString(R.string.forwarding));

			ImRun.forwardTo(wangwu.userId);
			assertTrue("wangwu got the forwarded text", Host.runUntil(() -> wangwu.receivedText("明天九点出发"), 15000));
		} finally {
			// Both peers are closed in finally, even after a failed assertion.
			lisi.close();
			wangwu.close();
		}
	}

	/**
	 * Returns the first row whose item is a ChatContentModel with exactly this content, or -1;
	 * rows of other types are skipped.
	 */
	private static int textRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatContentModel && text.equals(((ChatContentModel) item).getContent())) {
				return i;
			}
		}
		return -1;
	}
}
