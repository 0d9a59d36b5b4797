package com.dordator.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;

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

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsDetailsActivityTest {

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

	/** 张三's own card, opened from the contacts tab. */
	private static Activity details() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the card opens, since callAndSms expects an ACTION_CALL intent.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		MainActivity main = Screens.signedIn();
		main.findViewById(R.id.ll_main_three).performClick();
		Host.runUntil(() -> Host.visibleTexts(main).contains("张三"), 5000);
		ListView list = main.findViewById(R.id.linkman_listview_all_common);
		// A row view built by the adapter for position 0 is passed as the clicked view, so the
		// click does not depend on the list having laid out its children.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
		Activity details = Host.follow(5000);
		assertTrue(String.valueOf(details), details instanceof ContactsDetailsActivity);
		return details;
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text exactly; null
	 * when none matches.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void callAndSms() {
		Activity details = details();
		details.findViewById(R.id.contact_call).performClick();
		// The call goes through a confirm dialog whose OK button is found by its text; the SMS
		// below starts without one.
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
		Intent call = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		details.findViewById(R.id.contact_message).performClick();
		Intent sms = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
	}

	@Test
	public void copyEmail() {
		Activity details = details();
		details.findViewById(R.id.linkman_personal_email).performLongClick();
		// The long click shows a popup window; the latest one Robolectric recorded is taken as the
		// copy menu.
		View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.popup_copy_button).performClick();
		ClipboardManager cm = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("zhangsan@corp.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void createMeeting() {
		Activity details = details();
		int before = OaServer.meetingsCreated().size();
		details.findViewById(R.id.contact_send_meeting_button).performClick();
		assertTrue(Host.runUntil(() -> Screens.texts(ShadowDialog.getLatestDialog()).contains("The meeting is ready. Join now?"), 10000));
		assertEquals(before + 1, OaServer.meetingsCreated().size());
	}

	/** The IM is on for zhangsan (the login's setting): the card's IM button opens the chat (IMManager). */
	@Test
	public void startImChat() {
		Activity details = details();
		details.findViewById(R.id.contact_send_zxmessage_button).performClick();
		// Only the started intent's target class is checked; the chat screen itself is not run
		// here.
		Intent chat = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(com.mirero.ecloud.im.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
	}

	/** Saving the card to the phone's contacts adds the name and mobile; a second save updates that contact. */
	@Test
	public void saveToPhoneContacts() {
		org.robolectric.Robolectric.setupContentProvider(standin.contacts.ContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		Activity details = details();
		details.findViewById(R.id.linkman_personal_save_phone_button).performClick();
		assertTrue(Screens.texts(ShadowDialog.getLatestDialog()).contains("Saved to phone contacts"));
		android.database.Cursor c = details.getContentResolver().query(android.net.Uri.withAppendedPath(
				android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, "13800000001"), null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		Host.runUntil(() -> false, 600); // the screen drops a second tap within 500 ms
		details.findViewById(R.id.linkman_personal_save_phone_button).performClick();
		// The second save must find that contact and update it rather than add another.
		assertTrue(Screens.texts(ShadowDialog.getLatestDialog()).toString(), Screens.texts(ShadowDialog.getLatestDialog()).contains("Updated the contact in phone contacts"));
	}

	/** The avatar opens the big avatar (IconBGActivity) of the contact. */
	@Test
	public void bigAvatar() {
		Activity details = details();
		details.findViewById(R.id.contact_icon).performClick();
		Activity big = Host.follow(5000);
		assertTrue(String.valueOf(big), big instanceof IconBGActivity);
		assertTrue(Host.visibleTexts(big).toString(), Host.visibleTexts(big).contains("张三"));
	}
}
