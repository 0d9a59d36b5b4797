/*
 * Opens the info screen of a newly made group that includes lisi's peer and waits for the member
 * grid. It then removes sunqi and quits the group. Member cells are looked up by name each time,
 * so positions that shift after a removal do not matter. The quit must finish the info screen and
 * hand back a result with the finish flag set.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.GridView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.ChatMemberModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatInfoActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** Group info lists the members; in delete mode tapping sunqi takes him out; then zhangsan quits the group. */
	@Test
	public void groupInfoRemoveMemberAndQuit() {
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			Activity info = ImRun.openChatInfo(ImRun.openNewGroup(lisi));
			GridView grid = info.findViewById(R.id.member_item_gv);
			assertTrue("members shown", Host.runUntil(() -> cell(grid, "sunqi") >= 0 && cell(grid, "lisi") >= 0, 10000));

			// The first cell of item type 2 is tapped before the member, which by the test's
			// description enters delete mode; the short wait lets that take effect.
			grid.performItemClick(null, cellOfType(grid, 2), 0);
			Host.runUntil(() -> false, 300);
			grid.performItemClick(null, cell(grid, "sunqi"), 0);
			assertTrue("sunqi removed", Host.runUntil(() -> cell(grid, "sunqi") < 0, 15000));
			assertTrue("lisi stays", cell(grid, "lisi") >= 0);

			info.findViewById(R.id.quitButton).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue("group info closed", Host.runUntil(info::isFinishing, 15000));
			assertTrue("chat asked to close", Shadows.shadowOf(info).getResultIntent().getBooleanExtra("finish", false));
		} finally {
			lisi.close();
		}
	}

	/** The grid cell of the member with this name; -1 if none. */
	private static int cell(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ChatMemberModel m = (ChatMemberModel) grid.getAdapter().getItem(i);
			if (m.getItemtype() == 0 && name.equals(m.getUsername())) {
				return i;
			}
		}
		return -1;
	}

	private static int cellOfType(GridView grid, int type) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ChatMemberModel) grid.getAdapter().getItem(i)).getItemtype() == type) {
				return i;
			}
		}
		// Throwing here fails the test at once instead of passing -1 on as a grid position.
		throw new AssertionError("no cell of type " + type);
	}
}
