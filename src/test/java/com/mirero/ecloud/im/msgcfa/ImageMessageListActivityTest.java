/*
 * Runs the app under Robolectric while a second IM client, lisi, sends zhangsan a picture and a
 * text file. The test then walks zhangsan's app from the chat screen to the chat info, the
 * per-month picture gallery and the chat's file list. Each new screen is reached through
 * Host.follow, which pumps the main looper until the app asks for an explicit activity and then
 * launches it. Each wait on network or download work goes through Host.runUntil with a timeout.
 * The servers start once before the class's tests and stop after them, and lisi's connection is
 * closed in a finally block so a failed assertion cannot leave it open.
 */
package com.mirero.ecloud.im.msgcfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.service.CommunicationService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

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
public class ImageMessageListActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * lisi sends zhangsan a picture and a file; from the chat's info, the chat's pictures show the picture under this
	 * month (tapping it opens the viewer) and the chat's files show the file, which downloads, opens and is deleted.
	 */
	@Test
	public void chatPicturesAndFiles() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);
			ImRun.mountStorage();
			File photo = ImRun.picture("photo.png");
			File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "周报.txt");
			Files.write(report.toPath(), "本周完成：消息收发".getBytes(StandardCharsets.UTF_8));
			// The content type sent here (1 for the photo, 4 for the report) is the number shown
			// later matches, so the two calls and the two shown lookups must agree.
			lisi.sendFile(ImRun.ZHANGSAN, 1, photo.getName(), lisi.upload(photo), (int) photo.length());
			lisi.sendFile(ImRun.ZHANGSAN, 4, report.getName(), lisi.upload(report), (int) report.length());

			Activity chat = ImRun.openChat(lisi);
			ListView rows = chat.findViewById(R.id.listview);
			// the chat's rows bound as the screen draws them: the picture downloads, the file waits for a tap
			ChatContentModel[] picture = new ChatContentModel[1];
			// The picture row counts only once its attachment is on disk with bytes, while the
			// file row counts as soon as it is listed. The picture's model is kept in the
			// one-element array because the lambda cannot assign a local, and its chat time dates
			// the month title below; 20 seconds leaves room for the download.
			assertTrue("picture and file in the chat", Host.runUntil(() -> (picture[0] = shown(rows, 1)) != null && shown(rows, 4) != null, 20000));
			Activity info = ImRun.openChatInfo(chat);

			info.findViewById(R.id.chat_img_view).performClick();
			Activity pictures = Host.follow(10000);
			assertTrue("pictures: " + pictures, pictures instanceof ImageMessageListActivity);
			ListView months = pictures.findViewById(R.id.gallery_list_gridview);
			assertTrue("one month listed", Host.runUntil(() -> months.getAdapter().getCount() == 1, 10000));
			View month = months.getAdapter().getView(0, null, months);
			// Chat time is in seconds, so it is multiplied by 1000L into milliseconds before
			// formatting in the default zone, the same month label the gallery groups the picture
			// under.
			assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date(picture[0].getChattime() * 1000L)), ((TextView) month.findViewById(R.id.title_item)).getText().toString());
			GridView grid = month.findViewById(R.id.gallery_list_gridview);
			assertEquals("pictures of the month", 1, grid.getAdapter().getCount());
			// Tapping the only picture cell of the month must make the app start the image viewer.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.folder_list_item_img).performClick();
			Activity viewer = Host.follow(10000);
			assertTrue("viewer: " + viewer, viewer instanceof ImageViewActivity);

			// The info activity is still held after the viewer was launched, so its file button
			// can be tapped without going back.
			info.findViewById(R.id.chat_file_view).performClick();
			Activity files = Host.follow(10000);
			assertTrue("files: " + files, files instanceof FileMessageHelperActivity);
			ExpandableListView list = files.findViewById(R.id.list_file);
			ExpandableListAdapter adapter = list.getExpandableListAdapter();
			// One group holding one child: the file list, like the gallery, groups by month, and
			// this single group holds the report.
			assertTrue("file listed", Host.runUntil(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 1, 10000));
			View row = adapter.getChildView(0, 0, true, null, list);
			assertEquals(report.getName(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
			// Before any download the row's button carries the down label; after it, the open
			// label, which the next poll waits for.
			assertEquals(files.getString(R.string.down), ((TextView) row.findViewById(R.id.btn_open)).getText().toString());
			row.findViewById(R.id.btn_open).performClick();
			View[] fileRow = new View[1];
			// A new child view is built on each poll so the label read is the adapter's current
			// state; the last one built is kept in fileRow so its buttons are the ones tapped
			// afterwards.
			assertTrue("downloaded", Host.runUntil(() -> files.getString(R.string.open).equals(
					((TextView) (fileRow[0] = adapter.getChildView(0, 0, true, null, list)).findViewById(R.id.btn_open)).getText().toString()), 15000));
			fileRow[0].findViewById(R.id.btn_open).performClick();
			// The open tap is checked through the files activity's own started intent rather than
			// Host.follow, because the intent is an implicit view of plain text, not an app
			// activity.
			Intent opened = Shadows.shadowOf(files).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("text/plain", opened.getType());

			// deleting the month's only file leaves no empty month behind
			fileRow[0].findViewById(R.id.tv_cancel).performClick();
			// Deletion goes through a confirmation dialog; only its positive button removes the
			// file.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The group count falling to zero shows that removing a month's last file also drops
			// the month.
			assertTrue("month gone", Host.runUntil(() -> adapter.getGroupCount() == 0, 5000));
		} finally {
			lisi.close();
		}
	}

	/** The chat's message of that content type, a picture once its file is here; null if none. */
	private static ChatContentModel shown(ListView list, int contentType) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is bound before its item is read, as the screen would draw it; the comment
			// in the test ties this binding to the picture's download starting.
			list.getAdapter().getView(i, null, list);
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatContentModel && ((ChatContentModel) item).getContenttype() == contentType) {
				ChatContentModel m = (ChatContentModel) item;
				// Only the first row of the type is examined: a type 4 row is returned at once, a
				// picture only when its attachment path names a non-empty file, and otherwise null
				// even if a later row matches.
				return contentType == 4 || m.getAttachment() != null && new File(m.getAttachment()).length() > 0 ? m : null;
			}
		}
		return null;
	}
}
