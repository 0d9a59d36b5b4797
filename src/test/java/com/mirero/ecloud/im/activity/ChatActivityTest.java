package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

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
public class ChatActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * lisi writes while zhangsan is offline; zhangsan logs in, reads it, writes back and gets an answer;
	 * then he pastes a picture's path into the input, and its preview's send button sends lisi the picture.
	 * (One test: a second IM login in this JVM would meet the first one's app singletons and reconnects.)
	 */
	@Test
	public void oneToOneChat() throws Exception {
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

			// the clipboard as the chat's copy leaves a picture; the input's paste hands it to the chat
			ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("copy-image", ImRun.picture("pasted.png").getPath()));
			((EditText) chat.findViewById(R.id.et_message)).onTextContextMenuItem(android.R.id.paste);
			Activity preview = Host.follow(10000);
			assertTrue("preview: " + preview, preview instanceof ChatImageSendDialog);
			ArrayList<View> send = new ArrayList<View>();
			preview.getWindow().getDecorView().findViewsWithText(send, "发送", View.FIND_VIEWS_WITH_TEXT);
			assertTrue("send button: " + Host.visibleTexts(preview), send.size() == 1);
			send.get(0).performClick();
			assertTrue("preview closed", preview.isFinishing());
			ImRun.returnResult(chat, preview);
			assertTrue("lisi got the picture", Host.runUntil(() -> lisi.receivedFile(1) != null, 20000));
		} finally {
			lisi.close();
		}
	}
}
