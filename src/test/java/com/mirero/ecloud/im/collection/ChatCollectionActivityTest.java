package com.mirero.ecloud.im.collection;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatCollectionActivityTest {

	private static final String TEXT = "会议纪要请查收";

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan collects lisi's message from the chat, finds it in the collections, opens it and deletes it. */
	@Test
	public void collectMessage() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			ImRun.zhangsanOnline(service);
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			assertTrue("organisation loaded", ImRun.orgDownloaded());
			lisi.sendText(ECloudApp.i().getLoginInfo().getUserid(), TEXT);

			ChatActivity chat = ImRun.openChat(lisi);
			ListView rows = chat.findViewById(R.id.listview);
			assertTrue("message shown", Host.runUntil(() -> ChatCollectionSearchTest.position(rows, TEXT) >= 0, 10000));
			// the bubble's menu item "collect"
			chat.onLongClick(chat.getString(R.string.collection), ChatCollectionSearchTest.position(rows, TEXT));
			int me = ECloudApp.i().getLoginInfo().getUserid();
			assertTrue("collected", ChatDAO.getInstance().getCollectionMaxTime(me) > 0);

			ChatCollectionActivity list = (ChatCollectionActivity) Host.launch(
					new Intent(RuntimeEnvironment.getApplication(), ChatCollectionActivity.class));
			ListView collected = list.findViewById(R.id.lv_collection);
			assertTrue("collection listed: " + Host.visibleTexts(list),
					Host.runUntil(() -> Host.visibleTexts(list).contains(TEXT), 10000));

			View row = rows(collected).getView(0, null, collected);
			row.findViewById(R.id.collectionLayout).performClick();
			Activity detail = Host.launch(Shadows.shadowOf(list).getNextStartedActivityForResult().intent);
			assertTrue("details: " + detail, detail instanceof ChatCollectionDetailsActivity);
			assertTrue("details show the text: " + Host.visibleTexts(detail),
					Host.runUntil(() -> Host.visibleTexts(detail).contains(TEXT), 5000));

			row.findViewById(R.id.tvCollectionCancel).performClick();
			assertTrue("deleted", Host.runUntil(() -> !Host.visibleTexts(list).contains(TEXT)
					&& ChatDAO.getInstance().getCollectionMaxTime(me) == 0, 5000));
		} finally {
			lisi.close();
		}
	}

	/** The list's own adapter, without its header and footer rows. */
	private static Adapter rows(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}
}
