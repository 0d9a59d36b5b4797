/*
 * Checks that the collections screen's search filters by content. Lisi sends zhangsan two texts,
 * the test collects both through the chat's long-click handler, opens the collections screen, and
 * types a word that only the second text contains. Two helpers read lists through their unwrapped
 * adapters: one gives each collection row's message, the other gives the position of a chat row by
 * its content. ChatCollectionActivityTest in the same package also uses the position helper.
 */
package com.mirero.ecloud.im.collection;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatCollectionSearchTest {

	/**
	 * The two texts share no word with the query used below, which appears only in VISIT.
	 */
	private static final String REPORT = "下周一交周报";
	private static final String VISIT = "周三去客户现场";

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan collects two of lisi's messages; searching the collections for a word lists only the one that has it. */
	@Test
	public void searchCollections() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			ImRun.zhangsanOnline(service);
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			// the user opens a chat once the app has loaded the organisation after the login
			assertTrue("login settled", Host.runUntil(() -> !ECloudApp.i().isLoginAndWait, 20000));
			assertTrue("organisation loaded", ImRun.orgDownloaded());
			lisi.sendText(ECloudApp.i().getLoginInfo().getUserid(), REPORT);
			lisi.sendText(ECloudApp.i().getLoginInfo().getUserid(), VISIT);

			ChatActivity chat = ImRun.openChat(lisi);
			ListView rows = chat.findViewById(R.id.listview);
			// Both messages arrive asynchronously, so the wait repeats the position lookups until
			// each returns a real index instead of -1.
			assertTrue("messages shown", Host.runUntil(() -> position(rows, REPORT) >= 0 && position(rows, VISIT) >= 0, 10000));
			// Calls the activity's long-click handler directly with the collection label and the
			// row position, without going through a popup. The position is looked up again for
			// each call.
			chat.onLongClick(chat.getString(R.string.collection), position(rows, REPORT));
			chat.onLongClick(chat.getString(R.string.collection), position(rows, VISIT));

			ChatCollectionActivity list = (ChatCollectionActivity) Host.launch(
					new Intent(RuntimeEnvironment.getApplication(), ChatCollectionActivity.class));
			ListView collections = list.findViewById(R.id.lv_collection);
			assertTrue("both listed: " + collected(collections), Host.runUntil(() -> collected(collections).contains(REPORT)
					&& collected(collections).contains(VISIT), 10000));
			// Taps the search layout and then types the query. No submit view is clicked, so the
			// result is expected to follow the text change alone.
			list.findViewById(R.id.search_layout).performClick();
			((EditText) list.findViewById(R.id.et_search1)).setText("客户");
			// The list must equal exactly [VISIT], so a filter that also kept REPORT fails this
			// check.
			assertTrue("only the match: " + collected(collections),
					Host.runUntil(() -> collected(collections).equals(Arrays.asList(VISIT)), 10000));
		} finally {
			lisi.close();
		}
	}

	/** The contents of the collections the list holds. */
	private static List<String> collected(ListView list) {
		List<String> contents = new ArrayList<String>();
		Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		// A null adapter gives an empty list instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each item is cast to ChatFavoriteModel, so any other item type in this adapter
			// throws a ClassCastException.
			contents.add(((ChatFavoriteModel) adapter.getItem(i)).getMessage());
		}
		return contents;
	}

	/** The chat adapter's position of the text, -1 while it is not there. */
	static int position(ListView list, String text) {
		// Unwraps a header adapter as in the collection test. The method returns -1 when the
		// adapter is null or no item matches.
		Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only ChatContentModel items with exactly equal content match; other item types are
			// skipped, and the first match wins.
			if (item instanceof ChatContentModel && text.equals(((ChatContentModel) item).getContent())) {
				return i;
			}
		}
		return -1;
	}
}
