/*
 * Checks that a notice asking for no replies can be opened and read. Lisi sends a broadcast to
 * zhangsan through the server. The test waits for the notices row in zhangsan's chats tab and
 * opens it. It expects a notice list naming lisi, taps the first entry and checks that the notice
 * screen shows the text. `rowOf` finds a chats-tab row by subject.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0069;
import com.mirero.ecloud.service.CommunicationService;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class BroadcastActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * A notice that asks no replies reaches zhangsan: the chats tab shows the notices' row, which
	 * opens the notice list (sender lisi); a tap on the notice shows its text.
	 */
	@Test
	public void viewSystemNotice() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			Activity main = ImRun.zhangsanWithOrg(service);

			// a notice (message kind 0: no call for replies) sent through the server's broadcast relay
			int now = (int) (System.currentTimeMillis() / 1000L);
			// The recipient list names zhangsan's id with type 0.
			JSONArray to = new JSONArray().put(new JSONObject().put("id", ImRun.ZHANGSAN).put("type", 0));
			// The message id puts lisi's user id in the high 32 bits and the seconds in the low
			// 32. For example, user id 2 and now 1000 give 8589934592 + 1000 = 8589935592.
			lisi.send(new Out0069(lisi.userId, to, 1, ((long) lisi.userId << 32) | now, now, 0, 0, 0L, "周六机房断电维护"));

			ListView chats = ImRun.chatsTab(main);
			// The label is read from the app's resources so it matches the language the row is
			// drawn in.
			String notices = main.getString(R.string.broadcast_lable);
			assertTrue("notices row: " + ChatRows.of(chats), Host.runUntil(() -> ChatRows.of(chats).contains(notices), 20000));
			int row = rowOf(chats, notices);
			chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, row);

			Activity list = Host.follow(10000);
			assertTrue("notice list: " + list, list instanceof BroadcastActivity);
			ListView items = list.findViewById(R.id.lvBroadcast);
			assertTrue("notice listed: " + ChatRows.of(items), Host.runUntil(() -> ChatRows.of(items).contains("lisi"), 10000));
			// Position 0 is tapped, as lisi's notice is the only one expected.
			items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

			Activity view = Host.follow(10000);
			assertTrue("notice view: " + view, view instanceof BroadcastViewActivity);
			assertTrue("notice text: " + Host.visibleTexts(view), Host.visibleTexts(view).contains("周六机房断电维护"));
		} finally {
			lisi.close();
		}
	}

	/**
	 * Same search as the group test's `row`, but with no null-adapter check. It is called only
	 * after the row has been seen, so an adapter exists by then.
	 */
	private static int rowOf(ListView list, String subject) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (subject.equals(((com.mirero.ecloud.model.ChatModel) list.getAdapter().getItem(i)).getSubject())) {
				return i;
			}
		}
		return -1;
	}
}
