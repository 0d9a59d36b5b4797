package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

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
public class ChatActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** lisi writes while zhangsan is offline; zhangsan logs in, reads it, writes back and gets an answer. */
	@Test
	public void oneToOneChat() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			lisi.sendText(ImRun.ZHANGSAN, "离线时的消息");

			ImRun.zhangsanWithOrg(service);

			String chatid = String.valueOf(lisi.userId);
			assertTrue("offline message stored", Host.runUntil(() -> ChatDAO.getInstance()
					.getChatContentTotalCount(chatid, ECloudApp.i().getLoginInfo().getUserid(), "离线时的消息") > 0, 20000));

			Activity chat = ImRun.openChat(lisi);
			ListView list = chat.findViewById(R.id.listview);
			assertTrue("offline message shown: " + ChatRows.of(list), Host.runUntil(() -> ChatRows.of(list).contains("离线时的消息"), 10000));

			((EditText) chat.findViewById(R.id.et_message)).setText("你好，李四");
			chat.findViewById(R.id.send_button).performClick();
			assertTrue("lisi received", Host.runUntil(() -> lisi.receivedText("你好，李四"), 10000));

			lisi.sendText(ImRun.ZHANGSAN, "收到，张三");
			assertTrue("answer shown: " + ChatRows.of(list), Host.runUntil(() -> ChatRows.of(list).contains("收到，张三"), 10000));
			assertTrue("own message shown: " + ChatRows.of(list), ChatRows.of(list).contains("你好，李四"));
		} finally {
			lisi.close();
		}
	}
}
