package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.im.video.VideoActivity;
import com.mirero.ecloud.im.video.VideoInfoListActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatVideoTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * zhangsan picks a video kept on the phone (the video screen's list) and sends it: lisi gets the video message;
	 * lisi sends it back, zhangsan's chat downloads it and tapping it opens it in a video player.
	 */
	@Test
	public void sendReceiveAndPlayVideo() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);
			ImRun.mountStorage();
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
			File clip = new File(FileHelper.ecloud_root, "movies/clip.mp4");
			clip.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(clip)) {
				out.write(new byte[3000]);
			}

			Activity chat = ImRun.openChat(lisi);
			((GridView) chat.findViewById(R.id.menu_grid_view)).performItemClick(null, 2, 2);
			Activity video = Host.follow(10000);
			assertTrue("video screen: " + video, video instanceof VideoActivity);
			video.findViewById(R.id.cancel_button).performClick(); // pick a video kept on the phone
			Activity videos = Host.follow(10000);
			assertTrue("video list: " + videos, videos instanceof VideoInfoListActivity);
			GridView grid = videos.findViewById(R.id.gallery_list_gridview);
			assertTrue("the video listed", grid.getAdapter().getCount() == 1);
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.folder_list_item_check).performClick();
			videos.findViewById(R.id.pic_send).performClick();
			ImRun.returnResult(video, videos);
			ImRun.returnResult(chat, video);
			confirm(); // the size shown: send

			ListView list = chat.findViewById(R.id.listview);
			ChatMessage[] sent = new ChatMessage[1];
			// the chat's rows bound as the screen draws them: the new row starts its upload
			assertTrue("lisi got the video", Host.runUntil(() -> videoFrom(list, ImRun.ZHANGSAN, true) >= 0
					&& (sent[0] = lisi.receivedFile(3)) != null, 20000));

			lisi.sendFile(ImRun.ZHANGSAN, 3, sent[0].getFilename(), sent[0].getUrl(), sent[0].getFilesize());
			int[] row = { -1 };
			assertTrue("video shown", Host.runUntil(() -> (row[0] = videoFrom(list, lisi.userId, false)) >= 0, 15000));
			list.getAdapter().getView(row[0], null, list).findViewById(R.id.chatContentCell).performClick();
			confirm(); // the phone is on mobile data: download anyway
			assertTrue("video downloaded", Host.runUntil(() -> (row[0] = videoFrom(list, lisi.userId, true)) >= 0, 15000));
			while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
			list.getAdapter().getView(row[0], null, list).findViewById(R.id.chatContentCell).performClick();
			Intent play = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertTrue("played: " + play, play != null && Intent.ACTION_VIEW.equals(play.getAction()) && "video/*".equals(play.getType()));

			// a video named with more dots, in a folder named with a dot, is listed too
			int listed = videosListed();
			File dotted = new File(FileHelper.ecloud_root, "movies.2024/clip.v2.mp4");
			dotted.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(dotted)) {
				out.write(new byte[3000]);
			}
			assertTrue("the dotted video listed", videosListed() == listed + 1);
		} finally {
			lisi.close();
		}
	}

	/** How many videos the video list screen shows. */
	private static int videosListed() {
		Activity videos = Host.launch(new Intent(RuntimeEnvironment.getApplication(), VideoInfoListActivity.class));
		return ((GridView) videos.findViewById(R.id.gallery_list_gridview)).getAdapter().getCount();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> false, 200);
	}

	/** The list position of a video from this user (with its file here or not), the rows bound as the list shows them; -1 if none. */
	private static int videoFrom(ListView list, int userid, boolean here) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list);
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatContentModel) {
				ChatContentModel m = (ChatContentModel) item;
				boolean hasFile = m.getAttachment() != null && m.getAttachment().length() > 0 && new File(m.getAttachment()).length() > 0;
				if (m.getContenttype() == 3 && m.getUserid() == userid && hasFile == here) {
					return i;
				}
			}
		}
		return -1;
	}
}
