package com.mirero.ecloud.ec.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.im.activity.OrganizationActivity;
import com.mirero.ecloud.service.CommunicationService;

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
	public void chatWithServiceAccount() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		assertNotNull("no main screen", ImRun.oaLogin("zhangsan", "Zs@123456"));
		assertTrue("zhangsan IM login", ImRun.imOnline(service));
		assertTrue("org downloaded", ImRun.orgDownloaded());

		Activity org = Host.launch(new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class));
		org.findViewById(R.id.org_header_layout).performClick();
		Activity accounts = Host.follow(10000);
		assertTrue("service accounts: " + accounts, accounts instanceof ServiceCodeActivity);
		ListView list = accounts.findViewById(R.id.service_listview);
		assertTrue("accounts listed: " + Host.visibleTexts(accounts), Host.runUntil(() -> position(list, "行政服务") >= 0, 10000));
		int i = position(list, "行政服务");
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);

		Activity chat = Host.follow(10000);
		assertTrue("account chat: " + chat, chat instanceof PlatformChatActivity);
		Host.runUntil(() -> false, 300);
		((EditText) chat.findViewById(R.id.etChatMsg)).setText("申请周五的大会议室");
		chat.findViewById(R.id.send_button).performClick();
		assertTrue("answer shown: " + Host.visibleTexts(chat), Host.runUntil(
				() -> Host.visibleTexts(chat).contains("已收到：申请周五的大会议室"), 10000));
	}

	private static int position(ListView list, String title) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (title.equals(((Platform) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}
}
