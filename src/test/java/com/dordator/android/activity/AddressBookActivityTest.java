package com.dordator.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.ContactDao;
import com.mirero.ecloud.im.activity.ChatActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressBookActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		// the meeting service is outside the OA: here the OA stand-in plays it
		System.setProperty("meeting.url", "http://127.0.0.1:18680/sc/cloud/api/then");
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	@Before
	@After
	public void clearCache() {
		Screens.clearCache();
	}

	public static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (has(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		return null;
	}

	static boolean has(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/** The contacts tab's meeting button opens the picker (pass_addressbook 1004); 李四 picked, the meeting is created. */
	@Test
	public void pickParticipantsForMeeting() {
		MainActivity main = Screens.signedIn();
		main.findViewById(R.id.ll_main_three).performClick();
		Host.runUntil(() -> Host.visibleTexts(main).contains("张三"), 5000);
		main.findViewById(R.id.btn_zoom).performClick();
		Activity picker = Host.follow(5000);
		assertTrue(String.valueOf(picker), picker instanceof AddressBookActivity);
		assertEquals(1004, picker.getIntent().getIntExtra("pass_addressbook", 0));
		pickLisi(picker);
		TextView commit = picker.findViewById(R.id.tv_commit);
		assertEquals("OK(1)", commit.getText().toString());
		commit.performClick();
		assertTrue(Host.runUntil(() -> Screens.texts(ShadowDialog.getLatestDialog()).contains("The meeting is ready. Join now?"), 10000));
		assertEquals(1, OaServer.meetingsCreated().size());
		assertTrue(OaServer.meetingsCreated().get(0), OaServer.meetingsCreated().get(0).startsWith("zhangsan:"));
	}

	/**
	 * The IM's picker (pass_addressbook 1005) as the main screen opens it for a chat with 王五, whom an
	 * address-book update then drops; 李四 picked, the chat with him is asked for.
	 */
	@Test
	public void pickWhenMemberLeftAddressBook() throws Exception {
		MainActivity main = Screens.signedIn();
		ArrayList<Integer> members = new ArrayList<>();
		members.add(103); // 王五, as the main screen finds him from his IM id
		GlobalPamas.ZxMaxNum = 50; // as the main screen sets it from the IM's group limit
		GlobalPamas.ids = new ArrayList<>(); // a new process's empty choice, not the meeting case's
		GlobalPamas.names = new ArrayList<>();
		GlobalPamas.userNames = new ArrayList<>();
		Activity picker = Host.launch(new Intent(main, AddressBookActivity.class)
				.putExtra("pass_addressbook", 1005).putIntegerArrayListExtra("userids", members));
		// the update deletes the rows of the people who left
		DatabaseHelper.getInstance(picker).findDao(Contact.class).delete(new ContactDao(picker).queryUserIdData(103));
		pickLisi(picker);
		assertEquals("OK(1)", ((TextView) picker.findViewById(R.id.tv_commit)).getText().toString());
		picker.findViewById(R.id.tv_commit).performClick();
		Intent chat = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1002", chat.getStringExtra("chatid"));
		assertTrue(picker.isFinishing());
	}

	/** In the picker, 移动开发组 is opened and 李四 in it picked. */
	private static void pickLisi(Activity picker) {
		ListView list = picker.findViewById(R.id.linkman_listview_all_common);
		assertTrue(Host.runUntil(() -> rowWith(list, "移动开发组") != null, 5000));
		View dept = rowWith(list, "移动开发组");
		int position = list.getPositionForView(dept);
		list.performItemClick(dept, position, list.getItemIdAtPosition(position));
		assertTrue(Host.runUntil(() -> rowWith(list, "李四") != null, 5000));
		rowWith(list, "李四").performClick();
		Host.runUntil(() -> false, 600);
	}
}
