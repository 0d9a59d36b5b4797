/*
 * Runs the address-book picker as the IM opens it, with the IM service online. ImRun prepares the
 * service, logs into the OA and checks the IM login. A broadcast then brings up the picker, a
 * department is opened and 李四 picked, and the commit must open a chat and finish the picker.
 */
package com.dordator.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric instruments the packages that ImRun.SOCKET_SESSION names for this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressBookImPickerTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	/** The IM asks for chat members (pass_addressbook 1005): 李四 picked, the chat with him opens. */
	@Test
	public void pickImChatMembers() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		Activity main = ImRun.oaLogin("zhangsan", "Zs@123456");
		assertTrue("IM login", ImRun.imOnline(service));
		// as the IM's "new chat" does (ForwardActivity, ChatInfoActivity)
		main.sendBroadcast(new Intent("com.zx.huaxia.contactrecevier.action"));
		// The broadcast is expected to start the picker in its IM mode, pass_addressbook 1005.
		Activity picker = Host.follow(5000);
		assertTrue(String.valueOf(picker), picker instanceof AddressBookActivity);
		assertEquals(1005, picker.getIntent().getIntExtra("pass_addressbook", 0));
		ListView list = picker.findViewById(R.id.linkman_listview_all_common);
		// Rows load after the screen opens, so the department row, and after its click 李四's row,
		// are awaited before use; rowWith is shared with AddressBookActivityTest.
		assertTrue(Host.runUntil(() -> AddressBookActivityTest.rowWith(list, "移动开发组") != null, 5000));
		android.view.View dept = AddressBookActivityTest.rowWith(list, "移动开发组");
		int position = list.getPositionForView(dept);
		list.performItemClick(dept, position, list.getItemIdAtPosition(position));
		assertTrue(Host.runUntil(() -> AddressBookActivityTest.rowWith(list, "李四") != null, 5000));
		AddressBookActivityTest.rowWith(list, "李四").performClick();
		// A short wait so the pick has settled before the commit button's count is read.
		Host.runUntil(() -> false, 600);
		assertEquals("OK(1)", ((TextView) picker.findViewById(R.id.tv_commit)).getText().toString());
		picker.findViewById(R.id.tv_commit).performClick();
		Activity chat = Host.follow(5000);
		assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
		assertTrue(picker.isFinishing());
	}
}
