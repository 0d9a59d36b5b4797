/*
 * Exercises the chat records screen, reached from a one-to-one chat's info. Two texts from lisi's
 * peer are stored and listed, and a search narrows the list. Delete-all then clears the stored
 * messages and this chat's file folder while leaving another chat's folder alone. Two fresh
 * messages, one dated ten minutes back, must then each show a date in a reopened records list, and
 * lisi's row must update its status icon.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatContentRecordActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** From the chat's info to its records: both messages listed, a search keeps the matching one, delete-all empties the chat. */
	@Test
	public void browseSearchAndDeleteRecords() throws IOException {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);
			lisi.sendText(ImRun.ZHANGSAN, "早上好");
			lisi.sendText(ImRun.ZHANGSAN, "周五聚餐");
			String chatid = String.valueOf(lisi.userId);
			int self = ECloudApp.i().getLoginInfo().getUserid();
			// The count with a null text must reach 2, one for each text sent above, before the
			// records are opened.
			assertTrue("messages stored", Host.runUntil(() -> ChatDAO.getInstance().getChatContentTotalCount(chatid, self, null) == 2, 15000));

			Activity info = ImRun.openChatInfo(ImRun.openChat(lisi));
			info.findViewById(R.id.check_recode_view).performClick();
			Activity records = Host.follow(10000);
			assertTrue("records: " + records, records instanceof ChatContentRecordActivity);
			ListView list = records.findViewById(R.id.lvChatContent);
			assertTrue("both listed: " + texts(list), Host.runUntil(() -> texts(list).contains("早上好") && texts(list).contains("周五聚餐"), 10000));

			((EditText) records.findViewById(R.id.et_search)).setText("聚餐");
			// The search must drop 早上好 and keep only the row containing 聚餐, so the list must
			// shrink to exactly one row.
			assertTrue("search: " + texts(list), Host.runUntil(() -> texts(list).size() == 1 && texts(list).contains("周五聚餐"), 10000));

			// Files sit under the root, then the user code, then a folder per chat id; a.txt goes
			// in this chat's folder and b.txt in folder 1, another chat's id.
			String root = FileHelper.ecloud_root + "/" + ECloudApp.i().getLoginInfo().getUsercode() + "/";
			File thisChat = new File(root + chatid + "/a.txt"), otherChat = new File(root + "1/b.txt");
			thisChat.getParentFile().mkdirs();
			otherChat.getParentFile().mkdirs();
			assertTrue("files made", thisChat.createNewFile() && otherChat.createNewFile());
			Shadows.shadowOf(records).clickMenuItem(R.id.menu_delete_all);
			// Delete-all waits for confirmation, which the latest dialog's positive button gives.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue("all deleted", Host.runUntil(() -> ChatDAO.getInstance().getChatContentTotalCount(chatid, self, null) == 0, 10000));
			assertTrue("chat's files removed", Host.runUntil(() -> !thisChat.exists(), 10000));
			assertTrue("other chat's file kept", otherChat.exists());
			assertEquals("list emptied", 0, texts(list).size());

			// two messages ten minutes apart: each listed with its date
			int now = (int) (System.currentTimeMillis() / 1000L);
			// Dated 600 seconds before now, while the next text is sent at the current time, so
			// the two rows are ten minutes apart.
			Out0061 earlier = new Out0061(lisi.userId, ((long) lisi.userId << 32) | (now - 600), 0, "上午的会", now - 600, 0, 1, 0, 0L);
			earlier.setReceiver(ImRun.ZHANGSAN);
			lisi.send(earlier);
			lisi.sendText(ImRun.ZHANGSAN, "下午的会");
			assertTrue("new messages stored", Host.runUntil(() -> ChatDAO.getInstance().getChatContentTotalCount(chatid, self, null) == 2, 15000));
			// Finishing the old records screen and tapping the info entry again opens a fresh
			// records activity, whose list is rebuilt from the store.
			records.finish();
			info.findViewById(R.id.check_recode_view).performClick();
			ListView again = Host.follow(10000).findViewById(R.id.lvChatContent);
			assertTrue("both listed again: " + texts(again), Host.runUntil(() -> texts(again).size() == 2, 10000));
			for (int i = 0; i < 2; i++) {
				ChatContentModel row = (ChatContentModel) again.getAdapter().getItem(i);
				assertTrue("date of " + row.getContent(), row.getChatdate().length() > 0);
			}

			// lisi's row shows the leave icon while he is away, the phone icon once he is back on his phone
			ImRun.assertPhoneIconAfterLeave(again, 0, R.id.iv_leave_ico, lisi.userId);
		} finally {
			lisi.close();
		}
	}

	/**
	 * Collects the content of each ChatContentModel row and skips items of other types; with no
	 * adapter yet the result is empty, so polls can run before the screen has loaded.
	 */
	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatContentModel) {
				texts.add(((ChatContentModel) item).getContent());
			}
		}
		return texts;
	}
}
