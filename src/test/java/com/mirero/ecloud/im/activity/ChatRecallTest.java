package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatRecallTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan sends a text, recalls it from the bubble's menu; lisi gets the recall of that message; lisi's recall of his text leaves a blank row. */
	@Test
	public void recallSentMessage() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanOnline(service);
			// the user opens a chat once the app has loaded the organisation after the login
			assertTrue("login settled", Host.runUntil(() -> !ECloudApp.i().isLoginAndWait, 20000));

			Activity chat = ImRun.openChat(lisi);
			((EditText) chat.findViewById(R.id.et_message)).setText("说错了");
			chat.findViewById(R.id.send_button).performClick();
			assertTrue("lisi received", Host.runUntil(() -> lisi.receivedText("说错了"), 10000));
			long sent = lisi.received.get(0).getMessageId();

			ListView list = chat.findViewById(R.id.listview);
			View bubble = ChatRows.bubble(list, "说错了");
			assertNotNull("bubble of the sent text: " + ChatRows.of(list), bubble);
			ImRun.menuItem(bubble, chat.getString(R.string.revoke));

			assertTrue("lisi got the recall", Host.runUntil(() -> {
				for (ChatMessage m : lisi.received) {
					if (m.getScrMessageId() == sent) {
						return true;
					}
				}
				return false;
			}, 10000));
			assertFalse("recalled text still shown", ChatRows.of(list).contains("说错了"));
			assertNull("recalled row still shows its avatar or bubble", ChatRows.bubble(list, "您撤回一条信息"));

			// lisi recalls the text he sent: the recall's own row (content type 50, view type 0) shows no text
			lisi.sendText(ImRun.ZHANGSAN, "发错了");
			assertTrue("text shown", Host.runUntil(() -> ChatRows.of(list).contains("发错了"), 10000));
			long textId = ((ChatContentModel) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getMsgid();
			Out0061 recall = new Out0061(lisi.userId, textId + 1, 50, "@\"recall msg\"", (int) (System.currentTimeMillis() / 1000L), 0, 1, 3, textId);
			recall.setReceiver(ImRun.ZHANGSAN);
			lisi.send(recall);
			// the recall reloads the whole conversation, which leaves the list empty for a moment (only its header row)
			assertTrue("recall received", Host.runUntil(() -> {
				Object last = list.getAdapter().getItem(list.getAdapter().getCount() - 1);
				return last != null && ((ChatContentModel) last).getContenttype() == 50;
			}, 10000));
			assertEquals("recall row text", "", ShadowView.innerText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).trim());
		} finally {
			lisi.close();
		}
	}
}
