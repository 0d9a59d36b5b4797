/*
 * Checks that a service account's group can be reached from the chats tab and that its chat
 * reaches another member. Lisi logs in and zhangsan logs in with his organisation. The test waits
 * for the 行政服务 row in the chats tab and opens it. It then finds 会议室预订群 in the account's group
 * list, opens its chat, sends a text, and waits until lisi receives it. `row` finds a list row by
 * its subject.
 */
package com.mirero.ecloud.ec.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ChatModel;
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
public class PlatformGroupActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * zhangsan and lisi are in a group of the service account 行政服务: the chats tab lists the
	 * account's groups, which list 会议室预订群; its chat sends to lisi.
	 */
	@Test
	public void openServiceAccountGroup() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			Activity main = ImRun.zhangsanWithOrg(service);

			ListView chats = ImRun.chatsTab(main);
			assertTrue("account's groups listed", Host.runUntil(() -> row(chats, "行政服务") >= 0, 20000));
			// The index is looked up again after the wait, because the lambda's result is not
			// kept.
			int i = row(chats, "行政服务");
			// The row's view, position and id are passed to the click, with the position also used
			// as the id.
			chats.performItemClick(chats.getAdapter().getView(i, null, chats), i, i);

			Activity groups = Host.follow(10000);
			assertTrue("account groups: " + groups, groups instanceof PlatformGroupActivity);
			ListView list = groups.findViewById(R.id.service_group_listview);
			assertTrue("group listed: " + Host.visibleTexts(groups), Host.runUntil(() -> row(list, "会议室预订群") >= 0, 10000));
			int groupRow = row(list, "会议室预订群");
			list.performItemClick(list.getAdapter().getView(groupRow, null, list), groupRow, groupRow);

			Activity chat = Host.follow(10000);
			assertTrue("group chat: " + chat, chat instanceof ChatActivity);
			((EditText) chat.findViewById(R.id.et_message)).setText("周五下午的会议室已订");
			chat.findViewById(R.id.send_button).performClick();
			// The wait succeeds only when lisi's own connection receives the exact text, up to
			// 15000 ms.
			assertTrue("lisi got it", Host.runUntil(() -> lisi.receivedText("周五下午的会议室已订"), 15000));
		} finally {
			lisi.close();
		}
	}

	/**
	 * Returns the first row whose ChatModel subject matches, or -1 when the list has no adapter
	 * yet or no match. Every item is cast to ChatModel.
	 */
	private static int row(ListView list, String subject) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (subject.equals(((ChatModel) list.getAdapter().getItem(i)).getSubject())) {
				return i;
			}
		}
		return -1;
	}
}
