/*
 * Adds a member to an existing group from the group info screen and checks both ends. A new group
 * with lisi is opened and wangwu logs in as a second peer. The info grid's cell leads to the
 * address book, where the test walks from 移动开发组 up to 总公司 and into 人事部 to pick 王五. It then expects
 * wangwu's group-create notice for this chat id, and a reopened chat whose member grid lists
 * wangwu.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.AddressBookActivityTest;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.ChatMemberModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class GroupAddMemberTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** The group info's add cell opens the address book picker; 王五 picked, he gets the group and the group shows him. */
	@Test
	public void addMemberFromGroupInfo() {
		ImRun.Peer lisi = new ImRun.Peer();
		ImRun.Peer wangwu = new ImRun.Peer();
		try {
			Activity chat = ImRun.openNewGroup(lisi);
			assertTrue("wangwu IM login", wangwu.login("wangwu", "Ww@123456"));
			// The opened chat's chatid is the group id, compared later with the notice and with
			// the reopened chat.
			String group = chat.getIntent().getStringExtra("chatid");
			Activity info = ImRun.openChatInfo(chat);
			GridView grid = info.findViewById(R.id.member_item_gv);
			assertTrue("members shown", Host.runUntil(() -> grid.getAdapter().getCount() > 0, 10000));
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Only the first cell with item type 1 is clicked; the next started screen must
				// then be AddressBookActivity.
				if (((ChatMemberModel) grid.getAdapter().getItem(i)).getItemtype() == 1) {
					grid.performItemClick(null, i, 0);
					break;
				}
			}
			Activity picker = Host.follow(10000);
			assertTrue("picker: " + picker, picker instanceof AddressBookActivity);
			ListView list = picker.findViewById(R.id.linkman_listview_all_common);
			// Each level change is waited for by polling for a row expected at that level, up to
			// five seconds.
			assertTrue(Host.runUntil(() -> AddressBookActivityTest.rowWith(list, "移动开发组") != null, 5000));
			picker.findViewById(R.id.rl_back).performClick(); // up to 总公司
			assertTrue(Host.runUntil(() -> AddressBookActivityTest.rowWith(list, "人事部") != null, 5000));
			View dept = AddressBookActivityTest.rowWith(list, "人事部");
			int position = list.getPositionForView(dept);
			// The department is clicked through the ListView with the row's real position and id,
			// unlike the plain performClick on 王五's row.
			list.performItemClick(dept, position, list.getItemIdAtPosition(position));
			assertTrue(Host.runUntil(() -> AddressBookActivityTest.rowWith(list, "王五") != null, 5000));
			AddressBookActivityTest.rowWith(list, "王五").performClick();
			// The condition is never true, so the whole 600 ms passes before commit.
			Host.runUntil(() -> false, 600);
			picker.findViewById(R.id.tv_commit).performClick();

			Object[] got = wangwu.await("onGroupCreateNotice", 15000);
			// got[1] must equal the group id, and got[4], cast to int[], must have four entries.
			assertTrue("wangwu got the group", got != null && group.equals(got[1]) && ((int[]) got[4]).length == 4);
			// After commit, the next started screen must be a ChatActivity with the same chatid.
			Activity reopened = Host.follow(10000);
			assertTrue("group chat: " + reopened, reopened instanceof ChatActivity && group.equals(reopened.getIntent().getStringExtra("chatid")));
			GridView members = ImRun.openChatInfo(reopened).findViewById(R.id.member_item_gv);
			// Matches on the username wangwu, not on the display name 王五 used in the picker.
			assertTrue("wangwu shown", Host.runUntil(() -> {
				for (int i = 0; i < members.getAdapter().getCount(); i++) {
					if ("wangwu".equals(((ChatMemberModel) members.getAdapter().getItem(i)).getUsername())) {
						return true;
					}
				}
				return false;
			}, 10000));
		} finally {
			lisi.close();
			wangwu.close();
		}
	}
}
