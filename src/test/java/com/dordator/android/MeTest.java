/*
 * Tests the "me" page and the screens it leads to, and holds the helpers other test classes use to
 * get there. openMe clicks the right header button in the main screen's FragmentFirst and expects
 * a MeActivity. openFromMe logs in, calls openMe, taps the given button and checks the type of the
 * screen that opens. The tests cover the profile texts, adding two favourites through
 * MyCollectLogic and deleting one in edit mode, and feedback refusal and success. dialogTexts and
 * collect gather the visible texts of the latest showing dialog.
 */
package com.dordator.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.Logic.MyCollectLogic;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.activity.MeActivity;
import com.dordator.android.activity.MyCollectActivity;
import com.dordator.android.activity.MyFeedbackActivity;
import com.dordator.android.activity.MyMessageActivity;
import com.dordator.android.fragment.FragmentFirst;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.Servers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatars are shown from files; the legacy mode cannot decode those
public class MeTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** COMPANY "1": the messages header's right button opens the "me" page. */
	static Activity openMe(MainActivity main) {
		// Takes the first FragmentFirst among the main activity's fragments; get() throws
		// NoSuchElementException if none is attached, which fails the calling test.
		main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentFirst)
				.findFirst().get().getView().findViewById(R.id.head_bt_right).performClick();
		Activity me = Host.follow(5000);
		assertTrue("me: " + me, me instanceof MeActivity);
		return me;
	}

	/** zhangsan logged in, the "me" page's button tapped: the screen it opens, of this type. */
	public static Activity openFromMe(int button, String name, Class<? extends Activity> type) {
		// Logs in with the fixed test account on every call before opening the "me" page.
		Activity me = openMe(OaRun.logIn("zhangsan", "Zs@123456"));
		me.findViewById(button).performClick();
		Activity next = Host.follow(5000);
		assertTrue(name + ": " + next, type.isInstance(next));
		return next;
	}

	/** The "me" page opens my profile, filled from the stand-in. */
	@Test
	public void myProfile() {
		Activity profile = openFromMe(R.id.bt_my, "profile", MyMessageActivity.class);
		// A fixed 2 s wait with no condition polled, giving the profile request that long before
		// the texts are read once.
		Host.runUntil(() -> false, 2000);
		List<String> texts = Host.visibleTexts(profile);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张三", "zhangsan", "13800000001")));
	}

	/** My collection lists the stand-in's favourites; one chosen in edit mode is deleted. */
	@Test
	public void myCollection() {
		MainActivity main = OaRun.logIn("zhangsan", "Zs@123456");
		// two pages kept as favourites, through the app's own request
		int[] posted = {0};
		for (String title : new String[]{"Notice 1", "Notice 2"}) {
			MyCollectEntity entity = new MyCollectEntity();
			entity.title = title;
			// The URL ends with the title's last character, so "Notice 1" maps to /web/notice/1
			// and "Notice 2" to /web/notice/2.
			entity.detailUrl = "/web/notice/" + title.charAt(title.length() - 1);
			entity.source = "Notices";
			entity.collectionTime = "2026-12-15 10:00";
			// An anonymous MyCollectLogic overrides requestPostOk to count each accepted post,
			// while postCollect sends the entity through the app's own request code.
			new MyCollectLogic(main) {
				@Override
				public void requestPostOk(MyCollectEntity done) {
					posted[0]++;
				}
			}.postCollect(entity);
		}
		// Both posts must be confirmed before the collection screen opens, or its list could lack
		// one of them.
		assertTrue("favourites kept", Host.runUntil(() -> posted[0] == 2, 5000));
		Activity me = openMe(main);
		me.findViewById(R.id.bt_collect).performClick();
		Activity collect = Host.follow(5000);
		assertTrue("collection: " + collect, collect instanceof MyCollectActivity);
		ListView list = collect.findViewById(R.id.lv_collect);
		Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000);
		assertTrue(Host.visibleTexts(collect).containsAll(Arrays.asList("Notice 1", "Notice 2")));
		// The count is taken once the list holds more than one row; after the delete it must be
		// exactly one lower.
		int before = list.getAdapter().getCount();
		// This switches the list into edit mode; the 300 ms wait lets that take effect before a
		// row is chosen.
		collect.findViewById(R.id.head_tv_right).performClick();
		Host.runUntil(() -> false, 300);
		// Child 0 is the first visible row, which the final check expects to be "Notice 1".
		list.performItemClick(list.getChildAt(0), 0, 0);
		collect.findViewById(R.id.del_collect).performClick();
		Host.runUntil(() -> list.getAdapter().getCount() == before - 1, 5000);
		assertEquals(before - 1, list.getAdapter().getCount());
		List<String> texts = Host.visibleTexts(collect);
		assertTrue(texts.toString(), texts.contains("Notice 2") && !texts.contains("Notice 1"));
	}

	/** Feedback: empty text is refused; a text is sent to the stand-in and confirmed. */
	@Test
	public void feedback() {
		Activity feedback = openFromMe(R.id.bt_feedback, "feedback", MyFeedbackActivity.class);
		// Sending with the text box still empty must show a dialog containing the feedback_dia_et
		// text; it is dismissed so the later check reads the next dialog.
		feedback.findViewById(R.id.send).performClick();
		assertTrue(dialogTexts().toString(), dialogTexts().contains(feedback.getString(R.string.feedback_dia_et)));
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) feedback.findViewById(R.id.fb_et)).setText("The list is slow");
		Host.runUntil(() -> false, 600); // a second tap within 500 ms counts as a double tap
		feedback.findViewById(R.id.send).performClick();
		String ok = feedback.getString(R.string.text_send_ok);
		assertTrue(dialogTexts().toString(), Host.runUntil(() -> dialogTexts().contains(ok), 5000));
	}

	/**
	 * Returns an empty list when no dialog is showing, so a contains check fails instead of
	 * throwing.
	 */
	private static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = new ArrayList<>();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	/**
	 * Walks the view tree depth first and adds the text of each visible TextView, buttons included
	 * since they extend TextView; only the TextView's own visibility is checked, so children of a
	 * hidden group are still visited.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
