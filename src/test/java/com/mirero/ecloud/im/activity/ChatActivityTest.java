package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.List;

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

	/** zhangsan's IM user id (zx_id in the OA stand-in's seed). */
	private static final int ZHANGSAN = 1001;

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
			lisi.sendText(ZHANGSAN, "离线时的消息");

			assertNotNull("no main screen", ImRun.oaLogin("zhangsan", "Zs@123456"));
			assertTrue("zhangsan IM login", ImRun.imOnline(service));
			assertTrue("organisation loaded", ImRun.orgDownloaded());

			String chatid = String.valueOf(lisi.userId);
			assertTrue("offline message stored", Host.runUntil(() -> ChatDAO.getInstance()
					.getChatContentTotalCount(chatid, ECloudApp.i().getLoginInfo().getUserid(), "离线时的消息") > 0, 20000));

			IMManager.getInstance().launchChat(new String[] { String.valueOf(lisi.userId) });
			Activity chat = Host.follow(10000);
			assertTrue("chat screen: " + chat, chat instanceof ChatActivity);
			ListView list = chat.findViewById(R.id.listview);
			assertTrue("offline message shown: " + rows(list), Host.runUntil(() -> rows(list).contains("离线时的消息"), 10000));

			((EditText) chat.findViewById(R.id.et_message)).setText("你好，李四");
			chat.findViewById(R.id.send_button).performClick();
			assertTrue("lisi received", Host.runUntil(() -> lisi.receivedText("你好，李四"), 10000));

			lisi.sendText(ZHANGSAN, "收到，张三");
			assertTrue("answer shown: " + rows(list), Host.runUntil(() -> rows(list).contains("收到，张三"), 10000));
			assertTrue("own message shown: " + rows(list), rows(list).contains("你好，李四"));
		} finally {
			lisi.close();
		}
	}

	/** The texts of the chat's rows, as the list's adapter binds them (the list shows as many as fit). */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
