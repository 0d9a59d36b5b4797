/*
 * Checks that a service account's answer is shown only through the chat screen's own thread.
 * Zhangsan opens 行政服务 and sends a message. The test then polls the database with plain sleeps
 * until the answer is stored, and checks that the list has not yet changed. Finally it lets the
 * screen run until the answer text is visible.
 */
package com.mirero.ecloud.ec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.PlatFormDao;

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
public class PlatformChatActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan opens the service accounts from the organisation, chats with one and gets its answer. */
	@Test
	public void chatWithServiceAccount() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		Activity chat = ImRun.openServiceAccount("行政服务");
		// The condition is never true, so this only lets the screen run for 300 ms to load before
		// the row count is read.
		Host.runUntil(() -> false, 300);
		ListView list = chat.findViewById(R.id.listview);
		// `shown` is the count expected once zhangsan's own message is added: with 3 rows already
		// listed, shown is 4. The polling loop below waits for a 5th stored row, which is the
		// answer.
		int shown = list.getAdapter().getCount() + 1;
		((EditText) chat.findViewById(R.id.etChatMsg)).setText("申请周五的大会议室");
		chat.findViewById(R.id.send_button).performClick();
		// the answer comes on the connection's thread; the shown list changes only on the screen's thread
		int pid = chat.getIntent().getIntExtra("pid", 0), me = ECloudApp.i().getLoginInfo().getUserid();
		// A plain sleep loop, polling every 20 ms for up to 10000 ms, so nothing in it runs the
		// screen's thread.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& PlatFormDao.getInstance().getPlatformChat(pid, me).size() <= shown; Thread.sleep(20)) {
		}
		// The extra 200 ms gives a wrong update from the connection's thread time to show up in
		// the assertion below.
		Thread.sleep(200);
		assertEquals("list changed off the screen's thread", shown, list.getAdapter().getCount());
		assertTrue("answer shown: " + Host.visibleTexts(chat), Host.runUntil(
				() -> Host.visibleTexts(chat).contains("已收到：申请周五的大会议室"), 10000));
	}
}
