package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.ImageViewPageActivity;
import com.mirero.ecloud.im.multimage.GalleryActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.service.CommunicationService;

import java.io.File;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatPictureTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * zhangsan sends lisi a picture chosen in the chat's gallery (the gallery's answer given as the
	 * phone's gallery would): it is uploaded to the file server and lisi gets the picture message;
	 * lisi sends the picture back, zhangsan's chat downloads it and tapping it opens the picture viewer.
	 */
	@Test
	public void sendReceiveAndViewPicture() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanOnline(service);
			// the user opens a chat once the app has loaded the organisation after the login
			assertTrue("login settled", Host.runUntil(() -> !com.mirero.ecloud.ECloudApp.i().isLoginAndWait, 20000));
			ImRun.mountStorage();

			Activity chat = ImRun.openChat(lisi);
			((GridView) chat.findViewById(R.id.menu_grid_view)).performItemClick(null, 0, 0);
			Intent gallery = ImRun.startedForResult(chat, GalleryActivity.class);

			ArrayList<String> paths = new ArrayList<String>();
			paths.add(ImRun.picture("photo.png").getPath());
			Shadows.shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
			ChatMessage[] sent = new ChatMessage[1];
			assertTrue("lisi got the picture", Host.runUntil(() -> (sent[0] = lisi.receivedFile(1)) != null, 20000));

			lisi.sendFile(ImRun.ZHANGSAN, 1, sent[0].getFilename(), sent[0].getUrl(), sent[0].getFilesize());
			ListView list = chat.findViewById(R.id.listview);
			int[] row = new int[1];
			assertTrue("picture downloaded", Host.runUntil(() -> (row[0] = pictureFrom(list, lisi.userId)) >= 0, 20000));
			list.getAdapter().getView(row[0], null, list).findViewById(R.id.chatContentCell).performClick();
			Activity viewer = Host.follow(10000);
			assertTrue("viewer: " + viewer, viewer instanceof ImageViewPageActivity);
		} finally {
			lisi.close();
		}
	}

	/** The list position of a downloaded picture from this user, the rows bound as the list shows them; -1 if none. */
	private static int pictureFrom(ListView list, int userid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list);
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatContentModel) {
				ChatContentModel m = (ChatContentModel) item;
				if (m.getContenttype() == 1 && m.getUserid() == userid && m.getAttachment() != null
						&& new File(m.getAttachment()).length() > 0) {
					return i;
				}
			}
		}
		return -1;
	}
}
