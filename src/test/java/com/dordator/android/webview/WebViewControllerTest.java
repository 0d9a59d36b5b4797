/*
 * Robolectric tests of how the message page's WebView handles the app's own link schemes and
 * downloads. page logs in, opens Notices from the messages tab and then the seeded notice,
 * reaching HtmlViewActivity. Each test then feeds a link to the page's WebViewClient through
 * tapLink, or calls its DownloadListener directly. It checks the screen that opens, the uploads
 * the OA server recorded or the collection screen. Upload counts are read before and after,
 * because the server's list is shared by all tests in the class.
 */
package com.dordator.android.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dordator.android.OaRun;
import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.SelectCallDialog;
import com.dordator.android.activity.SelectPhotoDialog;
import com.dordator.android.activity.SignBoardActivity;
import com.dordator.android.fragment.ContactsTest;
import com.dordator.android.fragment.MessagesTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewControllerTest {

	private static final String UPLOAD = "http://127.0.0.1:18680/1.0/file/upload";

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	/** The notices module's message page, opened from the messages tab as a user does. */
	private static Activity page() {
		// logged in as ContactsTest does (the splash's path runs once a JVM: MessagesTest)
		MessagesTest.tapRow(OaRun.messages(ContactsTest.logIn()), "Notices");
		Activity list = Host.follow(5000);
		// The module's list fills after it opens, so the test waits for the seeded notice before
		// tapping it.
		assertTrue(Host.runUntil(() -> Host.visibleTexts(list).contains("年度体检安排"), 10000));
		MessagesTest.tapRow(list, "年度体检安排");
		Activity page = Host.follow(5000);
		assertTrue(String.valueOf(page), page instanceof HtmlViewActivity);
		return page;
	}

	/** The page follows a link, as a tap on it in the page does. */
	private static boolean tapLink(Activity page, String link) {
		WebView web = page.findViewById(R.id.wv_content);
		// Calls the client directly, with no real navigation; true means the app handled the link
		// itself, which each test asserts.
		return Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	private static View withText(View v, String text) {
		// Depth-first, returns the first TextView whose text equals the given one; used to find
		// the dialog's OK button.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, so each call is a single event at one instant.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** hxsign:// opens the signature board; the signature drawn is saved to the page's address. */
	@Test
	public void handSignature() {
		Activity page = page();
		assertTrue(tapLink(page, "hxsign://" + UPLOAD));
		Activity board = Host.follow(5000);
		assertTrue(String.valueOf(board), board instanceof SignBoardActivity);
		Host.runUntil(() -> false, 500);
		View sign = board.findViewById(R.id.signboard_signView);
		// One stroke from (10,10) to (100,60) gives the board a signature to save.
		touch(sign, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sign, MotionEvent.ACTION_MOVE, 100, 60);
		touch(sign, MotionEvent.ACTION_UP, 100, 60);
		int before = OaServer.uploads().size();
		board.findViewById(R.id.signboard_btn_save).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		withText(confirm.getWindow().getDecorView(), "OK").performClick();
		// The board sets result code 2 once the save is done.
		assertTrue(Host.runUntil(() -> Shadows.shadowOf(board).getResultCode() == 2, 10000));
		assertEquals(before + 1, OaServer.uploads().size());
		// The expected path uses the new upload count: with 4 uploads before, the board must
		// return /files/5.png.
		assertEquals("/files/" + (before + 1) + ".png", Shadows.shadowOf(board).getResultIntent().getStringExtra("sign_path"));
	}

	/** hxoaphoto:// lets the user pick photos; the chosen one is uploaded to the page's address. */
	@Test
	public void photoUpload() throws Exception {
		Activity page = page();
		int before = OaServer.uploads().size();
		assertTrue(tapLink(page, "hxoaphoto://" + UPLOAD));
		// Removes the pending request; receiveResult below needs that same intent to route the
		// answer to the page.
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(page).getNextStartedActivityForResult();
		assertEquals(SelectPhotoDialog.class.getName(), pick.intent.getComponent().getClassName());
		// the dialog answers with a photo it put under Constants.PHOT
		java.io.File dir = new java.io.File(com.dordator.android.utility.Constants.PHOT);
		dir.mkdirs();
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		// A real 8 by 8 JPEG is written so the upload has a file to send; the answer names it
		// relative to that folder.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, "p1.jpg"))) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent answer = new Intent();
		answer.putStringArrayListExtra("photo_path", new java.util.ArrayList<>(java.util.Arrays.asList("p1.jpg")));
		Shadows.shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, answer);
		assertTrue(Host.runUntil(() -> OaServer.uploads().size() == before + 1, 10000));
	}

	/** The page's header button with the local call collectBtnClicked adds the page to my collection. */
	@Test
	public void addToMyCollection() {
		Activity page = page();
		// %2C is a URL-encoded comma, so d reads Collect,collectBtnClicked; p=r targets the right
		// header button checked next.
		assertTrue(tapLink(page, "setnavbar://ct=btn&p=r&d=Collect%2CcollectBtnClicked&cb=collected&s=14,333333"));
		View button = page.findViewById(R.id.htmlhead_btn_right);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Waits out two seconds so the collect call can finish before the collection screen opens.
		Host.runUntil(() -> false, 2000);
		Activity mine = Host.launch(new Intent(page, com.dordator.android.activity.MyCollectActivity.class));
		assertTrue(String.valueOf(Host.visibleTexts(mine)), Host.runUntil(() -> Host.visibleTexts(mine).contains("Notices"), 5000));
	}

	/** A linked image opens in PinchImageActivity, a linked voice in HXAudioPlayerActivity, once downloaded. */
	@Test
	public void imageAndVoiceAttachments() {
		Activity page = page();
		WebView web = page.findViewById(R.id.wv_content);
		// onDownloadStart takes url, user agent, content disposition, MIME type and length; the
		// MIME type selects which viewer opens.
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:18680/img/plan.png", "", "", "image/png", 0);
		Activity image = Host.follow(10000);
		assertTrue(String.valueOf(image), image instanceof com.dordator.android.activity.PinchImageActivity);
		// A non-empty file at the passed path shows the download finished before the viewer
		// started.
		assertTrue(new java.io.File(image.getIntent().getStringExtra(com.dordator.android.activity.PinchImageActivity.KEY_IMAGE_PATH)).length() > 0);
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:18680/files/note.amr", "", "", "audio/amr", 0);
		Activity voice = Host.follow(10000);
		assertTrue(String.valueOf(voice), voice instanceof com.dordator.android.activity.HXAudioPlayerActivity);
		assertTrue(new java.io.File(voice.getIntent().getStringExtra(com.dordator.android.activity.HXAudioPlayerActivity.KEY_FILE_PATH)).length() > 0);
	}

	/** tel:outside,inside lets the user pick the line (SelectCallDialog). */
	@Test
	public void callOutsideOrInside() {
		Activity page = page();
		// The comma separates the outside and inside numbers, and the dialog must list both.
		assertTrue(tapLink(page, "tel:010-60000001,8001"));
		Activity select = Host.follow(5000);
		assertTrue(String.valueOf(select), select instanceof SelectCallDialog);
		assertTrue(Host.visibleTexts(select).containsAll(java.util.Arrays.asList("010-60000001", "8001")));
	}
}
