package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import java.io.File;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ShareActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** Another app shares a gallery picture (ACTION_SEND, image stream): zhangsan picks the chat with lisi, who gets the picture. */
	@Test
	public void shareImageIntoChat() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			ImRun.zhangsanWithOrg(service);
			ImRun.mountStorage();
			lisi.sendText(ImRun.ZHANGSAN, "发张图来");
			assertTrue("chat stored", Host.runUntil(() -> ChatDAO.getInstance().getChatContentTotalCount(
					String.valueOf(lisi.userId), ECloudApp.i().getLoginInfo().getUserid(), "发张图来") > 0, 15000));

			// the phone's media store holds the picture that the other app shares
			File photo = ImRun.picture("shared.png");
			provide("media", columns -> {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] { photo.getPath(), 30, 40, photo.length() });
				return cursor;
			});
			Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
			ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
			assertTrue("share target", target != null && target.activityInfo.name.equals(ShareActivity.class.getName()));
			Host.launch(send.setClassName(target.activityInfo.packageName, target.activityInfo.name));

			Activity chat = ImRun.forwardTo(lisi.userId);
			ChatMessage[] got = new ChatMessage[1];
			ListView list = chat.findViewById(R.id.listview);
			// the chat's rows bound as the screen draws them: the new picture row starts its upload
			assertTrue("lisi got the picture", Host.runUntil(() -> {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					list.getAdapter().getView(i, null, list);
				}
				return (got[0] = lisi.receivedFile(1)) != null;
			}, 20000));
			assertTrue("whole picture: " + got[0].getFilesize(), got[0].getFilesize() == photo.length());
		} finally {
			lisi.close();
		}
	}

	/** Another app shares a picture as text only (ACTION_SEND, image type, no stream): the share screen opens and hands nothing on. */
	@Test
	public void shareImageWithoutStream() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(Intent.EXTRA_TEXT, "https://example.com/photo.jpg");
		Activity share = Host.launch(send.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class));
		assertNull("nothing handed on", Shadows.shadowOf(share).getNextStartedActivity());
	}

	/** Another app shares a picture through its file provider, which has the picture's size but no path: the share screen opens and hands nothing on. */
	@Test
	public void shareImageFromFileProvider() {
		// as a file provider answers: only the columns it knows (display name and size)
		provide("com.other.app.fileprovider", columns -> {
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.SIZE });
			cursor.addRow(new Object[] { 1024L });
			return cursor;
		});
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.other.app.fileprovider/images/photo.jpg"));
		Activity share = Host.launch(send.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class));
		assertNull("nothing handed on", Shadows.shadowOf(share).getNextStartedActivity());
	}

	/** Another app's content provider at that authority, answering each query with the rows that query gives for the asked columns. */
	private static void provide(String authority, Function<String[], Cursor> query) {
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				return query.apply(columns);
			}

			public String getType(Uri uri) {
				return "image/*";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}
}
