/*
 * Runs a reply to a broadcast notice end to end under Robolectric. A second IM client, lisi, logs
 * in to the test servers and zhangsan comes online. Lisi then sends a notice over the socket
 * protocol, and the test opens it from the chats tab, types replies, and checks both what lisi
 * receives and what the reply list shows. The servers start once for the class and stop after it,
 * and the peer is closed in a finally block.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0069;
import com.mirero.ecloud.model.ChatMessage;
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
public class YhwyChatActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** lisi sends zhangsan a notice that asks for replies; zhangsan opens it from the chats tab and replies; lisi gets it as the notice's reply. */
	@Test
	public void replyToBroadcast() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			Activity main = ImRun.zhangsanOnline(service);
			// Waits up to 20 seconds for the login-pending flag to clear, so the notice below is
			// sent only after the app reports that login is no longer pending.
			assertTrue("login settled", Host.runUntil(() -> !ECloudApp.i().isLoginAndWait, 20000));

			int now = (int) (System.currentTimeMillis() / 1000L);
			// The notice id puts lisi's user id in the upper 32 bits and the current second in the
			// lower 32. For user 5 at second 1000 it is (5 << 32) | 1000 = 21474837480. The cast
			// to long comes before the shift, so the user id is not lost.
			long id = ((long) lisi.userId << 32) | now;
			// The recipient list holds a single entry, zhangsan, with type 0.
			JSONArray to = new JSONArray().put(new JSONObject().put("id", ImRun.ZHANGSAN).put("type", 0));
			lisi.send(new Out0069(lisi.userId, to, 1, id, now, 0, 1, id, "周五聚餐请回复是否参加"));

			ListView chats = ImRun.chatsTab(main);
			assertTrue("notice listed: " + ChatRows.of(chats),
					Host.runUntil(() -> ChatRows.of(chats).contains("周五聚餐请回复是否参加"), 15000));
			// The click targets position 0, so it relies on the notice being the first row of the
			// chats tab; no row view is passed.
			chats.performItemClick(null, 0, 0);
			Activity yhwy = Host.follow(10000);
			assertTrue("reply chat: " + yhwy, yhwy instanceof YhwyChatActivity);
			ListView list = yhwy.findViewById(R.id.broadcast_chat_lv);
			assertTrue("notice shown: " + ChatRows.of(list), ChatRows.of(list).contains("周五聚餐请回复是否参加"));

			((EditText) yhwy.findViewById(R.id.et_message)).setText("参加");
			yhwy.findViewById(R.id.send_button).performClick();
			// Waits up to 10 seconds for lisi's onBroadcastMessageReply callback and gives its
			// arguments; the next assertion fails if nothing came.
			Object[] reply = lisi.await("onBroadcastMessageReply", 10000);
			assertNotNull("lisi got no reply", reply);
			assertEquals("参加", ((ChatMessage) reply[0]).getMessage());

			// A text with a less-than sign is shown as written, not read as markup.
			((EditText) yhwy.findViewById(R.id.et_message)).setText("1<2");
			yhwy.findViewById(R.id.send_button).performClick();
			// The check compares row texts, so "1<2" has to appear literally; text after the "<"
			// that was swallowed as markup would not match.
			assertTrue("text shown: " + ChatRows.of(list), Host.runUntil(() -> ChatRows.of(list).contains("1<2"), 10000));

			// lisi's notice shows the leave icon while he is away, the phone icon once he is back on his phone
			ImRun.assertPhoneIconAfterLeave(list, 0, R.id.iv_leave_ico, lisi.userId);
		} finally {
			// Runs even when an assertion fails, so lisi's session never outlives the test.
			lisi.close();
		}
	}
}
