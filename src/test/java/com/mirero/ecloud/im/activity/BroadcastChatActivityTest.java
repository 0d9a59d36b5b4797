/*
 * Drives a notice from the notice screen end to end against servers started once for the class.
 * The app's service logs zhangsan in, and a separate peer logs lisi in. The test types and sends a
 * notice, waits for lisi's peer to report it and checks the sender encoded in its id. It then
 * polls the local store until the notice is listed. The peer is closed in a finally block, so a
 * failed assertion does not leave its connection open.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.model.BroadcastChatModel;

import java.util.ArrayList;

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
public class BroadcastChatActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan sends a notice to lisi from the notice list; lisi receives it and it is listed. */
	@Test
	public void sendBroadcast() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			ImRun.zhangsanOnline(service);
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			assertTrue("organisation loaded", ImRun.orgDownloaded());

			Activity chat = ImRun.newBroadcast(lisi);
			((EditText) chat.findViewById(R.id.et_message)).setText("明天上午九点开会");
			chat.findViewById(R.id.send_button).performClick();

			Object[] notice = lisi.await("onBroadcastMessageNotice", 15000);
			assertNotNull("lisi got no notice", notice);
			assertEquals("明天上午九点开会", notice[4]);

			int me = ECloudApp.i().getLoginInfo().getUserid();
			// the notice's id holds the sender in its high half
			assertEquals("sender in the notice's id", me, (int) (((Long) notice[5] >>> 32) & 0x3FFFFFFF));
			ArrayList<BroadcastChatModel> chats = new ArrayList<BroadcastChatModel>();
			// The list is cleared before each load so rows from earlier polls are not counted; the
			// poll passes once exactly one notice is listed, within 10 seconds.
			assertTrue("notice listed", Host.runUntil(() -> {
				chats.clear();
				BroadcastDAO.getInstance().loadBroadcastChat(me, chats);
				return chats.size() == 1;
			}, 10000));
		} finally {
			lisi.close();
		}
	}
}
