package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatFileTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * lisi sends zhangsan a file; tapping it in the chat (on mobile data, confirmed) downloads it from the file server; zhangsan
	 * then picks it in the chat's file picker and sends it to lisi, who gets the file message.
	 */
	@Test
	public void receiveDownloadAndSendFile() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);
			ImRun.mountStorage();

			File report = ImRun.textFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "周报.txt"), "本周完成：消息收发");
			String url = lisi.upload(report);
			assertNotNull("lisi uploaded the file", url);
			lisi.sendFile(ImRun.ZHANGSAN, 4, report.getName(), url, (int) report.length());

			Activity chat = ImRun.openChat(lisi);
			ListView list = chat.findViewById(R.id.listview);
			int[] row = { -1 };
			assertTrue("file shown", Host.runUntil(() -> (row[0] = fileFrom(list, lisi.userId, false)) >= 0, 15000));
			list.getAdapter().getView(row[0], null, list).findViewById(R.id.chatContentCell).performClick();
			confirm(); // the phone is on mobile data: download anyway
			assertTrue("file downloaded", Host.runUntil(() -> fileFrom(list, lisi.userId, true) >= 0, 15000));

			((GridView) chat.findViewById(R.id.menu_grid_view)).performItemClick(null, 3, 3);
			Activity picker = Host.follow(10000);
			assertTrue("file picker: " + picker, picker instanceof FileSelectActivity);
			ListView files = picker.findViewById(R.id.list_file);
			assertTrue("downloaded file listed", Host.runUntil(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1, 10000));
			files.getAdapter().getView(0, null, files).performClick();
			picker.findViewById(R.id.btn_send).performClick();
			confirm(); // upload on mobile data
			assertTrue("picker closed", picker.isFinishing());
			ImRun.returnResult(chat, picker);
			ChatMessage[] got = new ChatMessage[1];
			// the chat's rows bound as the screen draws them: the new row starts its upload
			assertTrue("lisi got the file", Host.runUntil(() -> fileFrom(list, ImRun.ZHANGSAN, true) >= 0
					&& (got[0] = lisi.receivedFile(4)) != null, 20000));
			assertTrue("named as sent: " + got[0].getFilename(), report.getName().equals(got[0].getFilename()));

			// a file without extension whose name zhangsan already holds is kept as "notes(1)"
			File notes = ImRun.textFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes"), "下周计划");
			File folder = new File(String.format(FileHelper.ECLOUD_FILE, ECloudApp.i().getLoginInfo().getUsercode()));
			ImRun.textFile(new File(folder, "notes"), "旧的");
			lisi.sendFile(ImRun.ZHANGSAN, 4, notes.getName(), lisi.upload(notes), (int) notes.length());
			assertTrue("notes shown", Host.runUntil(() -> (row[0] = fileFrom(list, lisi.userId, false)) >= 0, 15000));
			list.getAdapter().getView(row[0], null, list).findViewById(R.id.chatContentCell).performClick();
			confirm();
			assertTrue("notes saved as notes(1)", Host.runUntil(() -> new File(folder, "notes(1)").length() > 0, 15000));
		} finally {
			lisi.close();
		}
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> false, 200);
	}

	/** The list position of a file message from this user (downloaded or not), the rows bound as the list shows them; -1 if none. */
	private static int fileFrom(ListView list, int userid, boolean downloaded) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list);
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatContentModel) {
				ChatContentModel m = (ChatContentModel) item;
				boolean here = m.getAttachment() != null && m.getAttachment().length() > 0 && new File(m.getAttachment()).length() > 0;
				if (m.getContenttype() == 4 && m.getUserid() == userid && here == downloaded) {
					return i;
				}
			}
		}
		return -1;
	}
}
