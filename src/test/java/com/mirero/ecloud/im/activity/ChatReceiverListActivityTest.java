/*
 * Checks the group receiver list for a receipt message. openNewGroup gives a group chat screen
 * with the lisi peer in it. The app sends a receipt message and the peer answers with a read
 * receipt, so the row must show a count of one unread. Clicking that count opens
 * ChatReceiverListActivity, whose two member grids split readers from non-readers. One shared
 * DataSetObserver on both grids then counts refreshes after a stored album time is written.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0073;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.store.OrganizationDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatReceiverListActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * zhangsan sends a receipt message in a group; lisi reads it; the receiver list shows lisi read,
	 * sunqi not; a member's picture downloaded (its time saved) while it is open redraws both grids.
	 */
	@Test
	public void whoReadGroupMessage() {
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			Activity chat = ImRun.openNewGroup(lisi);
			GridView menu = chat.findViewById(R.id.menu_grid_view);
			menu.performItemClick(null, 4, 4); // receipt message
			((EditText) chat.findViewById(R.id.et_message)).setText("请阅读会议纪要");
			chat.findViewById(R.id.send_button).performClick();
			assertTrue("lisi received", Host.runUntil(() -> lisi.receivedText("请阅读会议纪要"), 10000));
			// The newest received message is taken, so messages the peer got earlier do not
			// matter.
			ChatMessage m = lisi.received.get(lisi.received.size() - 1);
			lisi.send(new Out0073(lisi.userId, ImRun.ZHANGSAN, m.getMessageId(), (int) (System.currentTimeMillis() / 1000L), 0));

			ListView list = chat.findViewById(R.id.listview);
			// The text is trimmed where it is compared because ChatRows and find both trim view
			// texts. For example, "1" plus " unread " matches as "1 unread".
			String oneUnread = "1" + chat.getString(R.string.unread_receipt);
			assertTrue("one unread shown: " + ChatRows.of(list),
					Host.runUntil(() -> ChatRows.of(list).contains(oneUnread.trim()), 10000));
			receiptView(list, oneUnread.trim()).performClick();
			// The screen that the click started is taken, with up to 10000 ms allowed for it to
			// appear.
			Activity readers = Host.follow(10000);
			assertTrue("receiver list: " + readers, readers instanceof ChatReceiverListActivity);
			// This is polled because the reader grid can fill after the screen opens.
			assertTrue("lisi read", Host.runUntil(() -> names(readers.findViewById(R.id.member_item_gv_receipt1)).contains("李四"), 10000));
			// Comparing with one bracketed name requires the not-read grid to hold exactly that
			// one member.
			assertEquals("not read", "[孙七]", names(readers.findViewById(R.id.member_item_gv_receipt)).toString());

			// The counter is shared by both adapters, so it adds up change notices from either
			// grid.
			AtomicInteger redrawn = new AtomicInteger();
			DataSetObserver observer = new DataSetObserver() {
				@Override
				public void onChanged() {
					redrawn.incrementAndGet();
				}
			};
			((GridView) readers.findViewById(R.id.member_item_gv_receipt1)).getAdapter().registerDataSetObserver(observer);
			((GridView) readers.findViewById(R.id.member_item_gv_receipt)).getAdapter().registerDataSetObserver(observer);
			// what the album download does once lisi's picture is stored
			OrganizationDAO.getInstance().saveAlbumUpdateTime(lisi.userId, OrganizationDAO.getInstance().getSerAlbumUpdateTime(lisi.userId));
			assertTrue("grids redrawn", Host.runUntil(() -> redrawn.get() >= 2, 5000));
		} finally {
			lisi.close();
		}
	}

	/**
	 * Each adapter item is cast to ChatMemberModel. An empty grid gives an empty list.
	 */
	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((ChatMemberModel) grid.getAdapter().getItem(i)).getUsername());
		}
		return names;
	}

	/** The row's clickable receipt text showing the given text. */
	private static View receiptView(ListView list, String text) {
		// Each row is built fresh by getView with no recycled view, so the search sees what the
		// adapter binds now.
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View found = find(adapter.getView(i, null, list), text);
			if (found != null) {
				return found;
			}
		}
		// When no row holds the text, the test fails here with that text in the message.
		throw new AssertionError("no " + text);
	}

	/**
	 * Searches depth first and returns the first match. Only a TextView with a click listener
	 * whose trimmed text equals the given text counts; null means there is none in this subtree.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
