/*
 * Checks the chat record screen against the shared test servers. The lisi peer sends the app one
 * text, and the test waits until that chat is stored with one unread message. It then launches
 * ChatRecordActivity directly and finds the chat's row by chat id. ImRun.assertPhoneIconAfterLeave
 * then checks that row's leave icon for the peer's user id.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatRecordActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * The chat records (the screen that the IM settings open, opened directly) list the chat with
	 * lisi; its row shows the leave icon while he is away, and the phone icon once he is back,
	 * logged in on his phone (login type 2).
	 */
	@Test
	public void phoneIconAfterLeave() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);
			lisi.sendText(ImRun.ZHANGSAN, "你好");
			// A one-to-one chat is keyed by the other user's id as a string, so user id 1002 gives
			// chat id "1002".
			String chat = String.valueOf(lisi.userId);
			// Waiting for one stored unread message ensures the chat exists before the screen
			// loads its list.
			assertTrue("chat stored", Host.runUntil(() -> ChatDAO.getInstance().getUnreadCount(chat, ImRun.ZHANGSAN) == 1, 10000));

			Activity records = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ChatRecordActivity.class));
			ListView list = records.findViewById(R.id.lv_chat_record);
			// This is polled because the list may fill after launch, and row gives -1 until it
			// does.
			assertTrue("chat with lisi listed", Host.runUntil(() -> row(list, chat) >= 0, 10000));

			ImRun.assertPhoneIconAfterLeave(list, row(list, chat), R.id.iv_leave_ico, lisi.userId);
		} finally {
			lisi.close();
		}
	}

	/**
	 * The adapter is checked on every pass, so a list with no adapter yet gives -1 instead of
	 * failing. Items that are not ChatModel are skipped.
	 */
	private static int row(ListView list, String chatid) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatModel && chatid.equals(((ChatModel) item).getChatid())) {
				return i;
			}
		}
		return -1;
	}


}
