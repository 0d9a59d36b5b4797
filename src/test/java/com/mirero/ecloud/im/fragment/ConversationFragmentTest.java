/*
 * Exercises the chats tab and its search. Lisi, a peer client, sends zhangsan texts before and
 * after he comes online. The test reads the tab's rows, searches for a word, and follows the
 * record row into the result list and from there into the chat. A delayed runnable on the main
 * looper guards the last step: it throws if a minute of looper time passes before it is removed.
 * The rows helper builds every adapter position and walks the view tree, collecting the trimmed
 * text of each visible TextView.
 */
package com.mirero.ecloud.im.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.search.SearchResultListActivity;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ConversationFragmentTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * The chats tab lists the chat with lisi, with his last message and one unread. Its search finds
	 * two later texts of a word; the record row lists them, and a tap on the older one opens the chat
	 * scrolled up to it, where the chat settles (its frames end).
	 */
	@Test
	public void conversationListShowsChats() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			// This first text is sent before zhangsan is online.
			lisi.sendText(ImRun.ZHANGSAN, "下午三点开会");

			Activity main = ImRun.zhangsanWithOrg(service);

			ListView list = ImRun.chatsTab(main);
			assertNotNull("no conversation list", list);
			assertTrue("chat listed: " + rows(list), Host.runUntil(() -> rows(list).contains("下午三点开会"), 20000));
			// The helper returns whole trimmed texts, so this matches a row view whose text is
			// exactly "1", the unread count.
			assertTrue("unread count: " + rows(list), rows(list).contains("1"));

			lisi.sendText(ImRun.ZHANGSAN, "明天的会议改到十点");
			// Eight texts go between the two that contain the search word, so the older match lies
			// well above the newest messages and reaching it needs the chat scrolled up.
			for (int i = 1; i <= 8; i++) {
				lisi.sendText(ImRun.ZHANGSAN, "第" + i + "项");
			}
			lisi.sendText(ImRun.ZHANGSAN, "会议室在三楼");
			assertTrue("chat updated: " + rows(list), Host.runUntil(() -> rows(list).contains("会议室在三楼"), 20000));
			((EditText) main.findViewById(R.id.et_search)).setText("会议");
			// Search results appear in an expandable list. The wait needs its adapter to be set
			// and to have at least one group.
			ExpandableListView found = main.findViewById(R.id.elv_search);
			assertTrue("records found", Host.runUntil(() -> found.getExpandableListAdapter() != null
					&& found.getExpandableListAdapter().getGroupCount() > 0, 10000));
			// The last group is taken as the chat-records group; with three groups this is index
			// 2.
			int records = found.getExpandableListAdapter().getGroupCount() - 1;
			// Builds child 0 of that group and clicks its row layout, which opens the record list.
			found.getExpandableListAdapter().getChildView(records, 0, true, null, found)
					.findViewById(R.id.im_recent_chat_item_rv).performClick();
			Activity results = Host.follow(10000);
			assertTrue("record list: " + results, results instanceof SearchResultListActivity);
			ListView texts = results.findViewById(R.id.lv_search_list);
			// The test does not fix the order of the result list, so it takes index 0 when item 0
			// is the older text and 1 otherwise.
			int older = "明天的会议改到十点".equals(((ChatModel) texts.getAdapter().getItem(0)).getContent()) ? 0 : 1;
			// a minute of frames (the clock moves only with them) means the chat never settles
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable endless = () -> {
				throw new AssertionError("the chat keeps drawing");
			};
			// If the chat's frames carry the looper clock a minute ahead, this fires and fails the
			// test. Removing it after the chat has shown the text cancels it.
			mainHandler.postDelayed(endless, 60000);
			texts.performItemClick(null, older, older);
			Activity chat = Host.follow(10000);
			assertTrue("chat: " + chat, chat instanceof ChatActivity);
			assertTrue("scrolled to the text: " + Host.visibleTexts(chat),
					Host.runUntil(() -> Host.visibleTexts(chat).contains("明天的会议改到十点"), 10000));
			mainHandler.removeCallbacks(endless);
		} finally {
			lisi.close();
		}
	}

	/** The texts of the list's rows, as its adapter binds them. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// A null adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built with no convert view, so its texts show the adapter's current
			// binding.
			collect(adapter.getView(i, null, list), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Texts are trimmed, so padding spaces do not affect the contains checks.
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
