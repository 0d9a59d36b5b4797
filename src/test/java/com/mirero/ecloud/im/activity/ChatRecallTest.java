package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.service.CommunicationService;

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
public class ChatRecallTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan sends a text, recalls it from the bubble's menu; lisi gets the recall of that message. */
	@Test
	public void recallSentMessage() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			assertNotNull("no main screen", ImRun.oaLogin("zhangsan", "Zs@123456"));
			assertTrue("zhangsan IM login", ImRun.imOnline(service));
			// the user opens a chat once the app has loaded the organisation after the login
			assertTrue("login settled", Host.runUntil(() -> !ECloudApp.i().isLoginAndWait, 20000));

			IMManager.getInstance().launchChat(new String[] { String.valueOf(lisi.userId) });
			Activity chat = Host.follow(10000);
			assertTrue("chat screen: " + chat, chat instanceof ChatActivity);
			((EditText) chat.findViewById(R.id.et_message)).setText("说错了");
			chat.findViewById(R.id.send_button).performClick();
			assertTrue("lisi received", Host.runUntil(() -> lisi.receivedText("说错了"), 10000));
			long sent = lisi.received.get(0).getMessageId();

			ListView list = chat.findViewById(R.id.listview);
			View bubble = ChatRows.bubble(list, "说错了");
			assertNotNull("bubble of the sent text: " + ChatRows.of(list), bubble);
			bubble.performLongClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			ListView items = menu.findViewById(R.id.dialog_content_listview);
			String revoke = chat.getString(R.string.revoke);
			int at = -1;
			for (int i = 0; i < items.getAdapter().getCount(); i++) {
				if (revoke.equals(items.getAdapter().getItem(i))) {
					at = i;
				}
			}
			assertTrue("recall in the menu", at >= 0);
			items.performItemClick(null, at, at);

			assertTrue("lisi got the recall", Host.runUntil(() -> {
				for (ChatMessage m : lisi.received) {
					if (m.getScrMessageId() == sent) {
						return true;
					}
				}
				return false;
			}, 10000));
			assertFalse("recalled text still shown", ChatRows.of(list).contains("说错了"));
		} finally {
			lisi.close();
		}
	}
}
