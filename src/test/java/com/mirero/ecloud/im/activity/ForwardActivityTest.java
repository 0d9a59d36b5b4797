package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
			assertNotNull("no main screen", ImRun.oaLogin("zhangsan", "Zs@123456"));
			assertTrue("zhangsan IM login", ImRun.imOnline(service));
			assertTrue("organisation loaded", ImRun.orgDownloaded());
			wangwu.sendText(ImRun.ZHANGSAN, "王五在线");
			lisi.sendText(ImRun.ZHANGSAN, "明天九点出发");
			assertTrue("wangwu's chat stored", Host.runUntil(() -> ChatDAO.getInstance().getChatContentTotalCount(
					String.valueOf(wangwu.userId), ECloudApp.i().getLoginInfo().getUserid(), "王五在线") > 0, 15000));

			IMManager.getInstance().launchChat(new String[] { String.valueOf(lisi.userId) });
			Activity chat = Host.follow(10000);
			assertTrue("chat screen: " + chat, chat instanceof ChatActivity);
			ListView list = chat.findViewById(R.id.listview);
			int[] row = { -1 };
			assertTrue("message shown", Host.runUntil(() -> (row[0] = textRow(list, "明天九点出发")) >= 0, 10000));
			list.getAdapter().getView(row[0], null, list).findViewById(R.id.chatContentCell).performLongClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			ListView items = menu.findViewById(R.id.dialog_content_listview);
			items.performItemClick(null, position(items.getAdapter(), chat.getString(R.string.forwarding)), 0);

			Activity forward = Host.follow(10000);
			assertTrue("forward screen: " + forward, forward instanceof ForwardActivity);
			ListView chats = forward.findViewById(R.id.forward_list_view);
			int[] target = { -1 };
			assertTrue("recent chats listed", Host.runUntil(() -> (target[0] = chatRow(chats, String.valueOf(wangwu.userId))) >= 0, 10000));
			chats.performItemClick(null, target[0], 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_action).performClick();

			Activity toWangwu = Host.follow(10000);
			assertTrue("chat with wangwu: " + toWangwu, toWangwu instanceof ChatActivity);
			assertTrue("wangwu got the forwarded text", Host.runUntil(() -> wangwu.receivedText("明天九点出发"), 15000));
		} finally {
			lisi.close();
			wangwu.close();
		}
	}

	private static int textRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatContentModel && text.equals(((ChatContentModel) item).getContent())) {
				return i;
			}
		}
		return -1;
	}

	private static int chatRow(ListView list, String chatid) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatModel && chatid.equals(((ChatModel) item).getChatid())) {
				return i;
			}
		}
		return -1;
	}

	private static int position(ListAdapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (text.equals(adapter.getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no item " + text);
	}
}
