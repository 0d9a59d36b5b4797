package com.mirero.ecloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.service.CommunicationService;

import java.io.File;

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
public class ImageViewActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * lisi sends zhangsan a picture (the chat holds its thumbnail); zhangsan forwards it: the picture
	 * view downloads the full picture from the file server and hands it to the forward screen.
	 */
	@Test
	public void forwardDownloadsFullPicture() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);
			ImRun.mountStorage();
			File photo = ImRun.picture("site.png");
			String url = lisi.upload(photo);
			assertNotNull("lisi uploaded the picture", url);
			// Content type 1 is the value `thumbnail` later matches with `getContenttype() == 1`.
			// The file length is cast to int for the call.
			lisi.sendFile(ImRun.ZHANGSAN, 1, photo.getName(), url, (int) photo.length());

			Activity chat = ImRun.openChat(lisi);
			ListView list = chat.findViewById(R.id.listview);
			// A one-element array lets the polling lambda store the index it found, since a lambda
			// can only read effectively final locals.
			int[] row = { -1 };
			assertTrue("thumbnail shown", Host.runUntil(() -> (row[0] = thumbnail(list)) >= 0, 20000));
			// The row is bound again to get its cell view, because the menu hangs on that cell.
			ImRun.menuItem(list.getAdapter().getView(row[0], null, list).findViewById(R.id.chatContentCell), chat.getString(R.string.forwarding));

			Activity viewer = Host.follow(10000);
			assertTrue("picture view: " + viewer, viewer instanceof ImageViewActivity);
			Activity forward = Host.follow(20000);
			assertTrue("forward screen: " + forward, forward instanceof ForwardActivity);
			// The forward screen gets the local path in its "value" extra. A length equal to the
			// uploaded file shows it holds the full picture and not the smaller thumbnail.
			File full = new File(forward.getIntent().getStringExtra("value"));
			assertTrue("full picture downloaded: " + full, full.length() == photo.length());
		} finally {
			// The finally block closes lisi's connection even when an assertion fails.
			lisi.close();
		}
	}

	/** The position of a received picture whose thumbnail is downloaded, the rows bound as shown; -1 if none. */
	private static int thumbnail(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is bound as the screen would bind it before its item is checked, since
			// binding is what starts the row's attachment download.
			list.getAdapter().getView(i, null, list);
			Object item = list.getAdapter().getItem(i);
			// All four must hold: content type 1, thumbnail flag 1, a non-null attachment path and
			// a non-empty file. `File.length()` gives 0 for a file not yet written, so a pending
			// download is skipped.
			if (item instanceof ChatContentModel && ((ChatContentModel) item).getContenttype() == 1
					&& ((ChatContentModel) item).getIsthumbnail() == 1 && ((ChatContentModel) item).getAttachment() != null
					&& new File(((ChatContentModel) item).getAttachment()).length() > 0) {
				return i;
			}
		}
		return -1;
	}
}
