package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class FileHelperActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * lisi sends zhangsan a picture and a report as files. In the file helper (opened as IMManager
	 * opens it) zhangsan searches for the picture and turns the phone: the screen, made again with
	 * the query in its search box, lists the picture once it has loaded; he downloads it, and Open
	 * shows it in the picture viewer. He then deletes the report, which he never downloaded, and in a
	 * longer list, scrolled down and back, downloads the first row's file from its long-press menu.
	 */
	@Test
	public void searchDownloadAndOpenFile() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);
			ImRun.mountStorage();
			File report = ImRun.textFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "周报.txt"), "本周完成：消息收发");
			for (File file : new File[] { ImRun.picture("photo.png"), report }) {
				String url = lisi.upload(file);
				assertNotNull("lisi uploaded " + file.getName(), url);
				lisi.sendFile(ImRun.ZHANGSAN, 4, file.getName(), url, (int) file.length());
			}
			assertTrue("files kept", Host.runUntil(() -> ChatDAO.getInstance().loadChatFile(ImRun.ZHANGSAN).size() == 2, 15000));

			IMManager.getInstance().launchFileHelper();
			Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ActivityController<FileHelperActivity> screen = Robolectric.buildActivity(FileHelperActivity.class, intent).setup();
			ListView list = screen.get().findViewById(R.id.list_file);
			assertTrue("files listed", Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
			((EditText) screen.get().findViewById(R.id.et_search)).setText("photo");
			assertTrue("one found", list.getAdapter().getCount() == 1);

			// the phone turned: the screen is made again and its search box gets the query back
			screen.recreate();
			ListView turned = screen.get().findViewById(R.id.list_file);
			assertTrue("query kept", "photo".equals(((EditText) screen.get().findViewById(R.id.et_search)).getText().toString()));
			assertTrue("the picture listed", Host.runUntil(() -> turned.getAdapter() != null && turned.getAdapter().getCount() == 1
					&& "photo.png".equals(((ChatFileModel) turned.getAdapter().getItem(0)).getFileName()), 10000));

			turned.getAdapter().getView(0, null, turned).findViewById(R.id.btn_open).performClick();
			assertTrue("downloaded", Host.runUntil(() -> ((ChatFileModel) turned.getAdapter().getItem(0)).isDownload()
					&& new File(((ChatFileModel) turned.getAdapter().getItem(0)).getFilePath()).length() > 0, 15000));
			turned.getAdapter().getView(0, null, turned).findViewById(R.id.btn_open).performClick();
			Activity viewer = Host.follow(10000);
			assertTrue("viewer: " + viewer + ", toast: " + ShadowToast.getTextOfLatestToast(), viewer instanceof ImageViewActivity);

			// back in the file helper, he clears the search and deletes the report, which he never downloaded
			((EditText) screen.get().findViewById(R.id.et_search)).setText("");
			assertTrue("both listed", turned.getAdapter().getCount() == 2);
			int row = "周报.txt".equals(((ChatFileModel) turned.getAdapter().getItem(0)).getFileName()) ? 0 : 1;
			turned.getAdapter().getView(row, null, turned).performLongClick();
			ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
			menu.performItemClick(null, 0, 0);
			assertTrue("report gone", turned.getAdapter().getCount() == 1
					&& "photo.png".equals(((ChatFileModel) turned.getAdapter().getItem(0)).getFileName())
					&& ChatDAO.getInstance().loadChatFile(ImRun.ZHANGSAN).size() == 1);

			// with a long list he scrolls to its end and back, long-presses the first row and downloads its file
			for (int i = 1; i <= 8; i++) {
				File log = ImRun.textFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "日志" + i + ".txt"), "第" + i + "天");
				lisi.sendFile(ImRun.ZHANGSAN, 4, log.getName(), lisi.upload(log), (int) log.length());
			}
			assertTrue("logs kept", Host.runUntil(() -> ChatDAO.getInstance().loadChatFile(ImRun.ZHANGSAN).size() == 9, 15000));
			IMManager.getInstance().launchFileHelper();
			Activity helper = Host.follow(10000);
			ListView longList = helper.findViewById(R.id.list_file);
			assertTrue("logs listed", Host.runUntil(() -> longList.getAdapter() != null && longList.getAdapter().getCount() == 9
					&& longList.getChildCount() > 0, 10000));
			while (longList.getLastVisiblePosition() < 8) {
				longList.scrollListBy(100);
				Host.runUntil(() -> true, 0);
			}
			while (longList.getFirstVisiblePosition() > 0 || longList.getChildAt(0).getTop() < 0) {
				longList.scrollListBy(-150);
				Host.runUntil(() -> true, 0);
			}
			View pressed = longList.getChildAt(0);
			ChatFileModel first = (ChatFileModel) longList.getItemAtPosition(0);
			pressed.performLongClick();
			ListView downMenu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
			downMenu.performItemClick(null, 1, 1);
			assertTrue("first downloaded", Host.runUntil(() -> first.isDownload(), 15000));
			ProgressBar bar = pressed.findViewById(R.id.progressbar_chat_item_file);
			assertTrue("the pressed row's progress closed", Host.runUntil(() -> bar.getVisibility() == View.GONE, 5000));
		} finally {
			lisi.close();
		}
	}
}
