/*
 * Checks that a reply to a notice reaches the sender's reply list. zhangsan, logged in with the
 * organisation loaded, sends a notice to lisi's peer, and the peer answers with a raw protocol
 * message pointing at that notice. The test then taps the notice's row in the notice chat and
 * follows the started activities to the reply list. It passes once that list shows the company's
 * row together with a count of one.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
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
public class BroadcastReplyActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan sends a notice to lisi; lisi replies; zhangsan opens the notice's replies and sees lisi's. */
	@Test
	public void senderSeesReplies() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			ImRun.zhangsanWithOrg(service);
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));

			Activity chat = ImRun.newBroadcast(lisi);
			((EditText) chat.findViewById(R.id.et_message)).setText("请确认出差行程");
			chat.findViewById(R.id.send_button).performClick();
			Object[] notice = lisi.await("onBroadcastMessageNotice", 15000);
			assertNotNull("lisi got no notice", notice);

			// lisi's reply, as his app's reply chat sends it: a message of kind 2 naming the notice
			int now = (int) (System.currentTimeMillis() / 1000L);
			// The message id puts lisi's user id in the upper 32 bits and the current second in
			// the lower ones, so user 5 at second 1000 gives 5 × 2^32 + 1000; the last argument is
			// element 8 of the received notice callback.
			Out0061 reply = new Out0061(lisi.userId, ((long) lisi.userId << 32) | now, 0, "已确认", now, 0, 0, 2, (Long) notice[8]);
			reply.setReceiver(ImRun.ZHANGSAN);
			lisi.send(reply);

			ListView rows = chat.findViewById(R.id.broadcast_chat_lv);
			assertTrue("notice shown", Host.runUntil(() -> rows.getAdapter().getCount() > 0, 5000));
			View row = rows.getAdapter().getView(0, null, rows);
			// The condition never holds, so this only waits out one second before the row is
			// tapped.
			Host.runUntil(() -> false, 1000);
			row.findViewById(R.id.reciverLayout).performClick();
			Activity replies = Host.follow(10000);
			// The tap may first land on BroadcastReplyActivity; following once more reaches the
			// list activity that the assertion requires.
			if (replies instanceof BroadcastReplyActivity) {
				replies = Host.follow(10000);
			}
			assertTrue("reply list: " + replies, replies instanceof BroadcastReplyListActivity);
			// one row for lisi's company with its count of replies
			ListView tree = replies.findViewById(R.id.lvreplyview);
			assertTrue("lisi's reply counted: " + ChatRows.of(tree), Host.runUntil(
					() -> tree.getAdapter() != null && ChatRows.of(tree).contains("总公司") && ChatRows.of(tree).contains("1"), 10000));
		} finally {
			lisi.close();
		}
	}
}
