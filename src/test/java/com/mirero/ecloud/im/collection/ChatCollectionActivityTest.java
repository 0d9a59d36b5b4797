/*
 * Tests collecting a chat message and the frame that deletes collections. The first test has lisi
 * send zhangsan an image-text message of two articles, collects it from the first article's menu,
 * and checks that the collections screen and its details screen both show the two titles. It then
 * deletes the entry and runs the edit-mode delete on the empty list. The second test encodes a
 * delete frame and reads its id counts straight from the bytes, with no servers involved. Two
 * helpers reach into list rows: one unwraps a ListView's header adapter, the other builds a row's
 * first article view.
 */
package com.mirero.ecloud.im.collection;

import static org.junit.Assert.assertEquals;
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
import com.mirero.ecloud.communication.protocol.outgoing.Out0208;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatCollectionActivityTest {

	/**
	 * Each title is used twice: it goes into the article markup sent by lisi, and it is the text
	 * the screens are checked for.
	 */
	private static final String FIRST_TITLE = "消防演练周五下午举行";
	private static final String SECOND_TITLE = "二号楼电梯年检暂停";

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan collects lisi's image-text message of two articles from its first article's menu, finds both articles in the collections and in the entry's details, and deletes it. */
	@Test
	public void collectMessage() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			ImRun.zhangsanOnline(service);
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			assertTrue("organisation loaded", ImRun.orgDownloaded());
			// Zhangsan's user id is used both as the message recipient and as the owner of the
			// collections in the DAO checks.
			int me = ECloudApp.i().getLoginInfo().getUserid();
			// two articles, in the form the app reads an image-text answer (RobotMessage.parseImageTxt, parseImageTxtArgs)
			String articles = "<![CDATA[<Articles><item><Title>" + FIRST_TITLE + "</Title><Url desc=\"一号楼全体参加\">http://drill</Url></item>"
					+ "<item><Title>" + SECOND_TITLE + "</Title><Url desc=\"东侧两部停用\">http://lift</Url></item></Articles>]]>";
			// The articles markup is escaped (< to &lt;, > to &gt;), so it is the text of the
			// fourth args element rather than nested elements of the robot response.
			lisi.sendText(me, "<robotResponse><commands><args>0</args><args>0</args><args>0</args><args>"
					+ articles.replace("<", "&lt;").replace(">", "&gt;") + "</args><name>imgtxtmsg</name></commands></robotResponse>");

			ChatActivity chat = ImRun.openChat(lisi);
			ListView rows = chat.findViewById(R.id.listview);
			assertTrue("article shown", Host.runUntil(() -> Host.visibleTexts(chat).contains(FIRST_TITLE), 10000));
			// the article's menu item "collect"
			ImRun.menuItem(firstArticle(rows(rows).getView(ChatCollectionSearchTest.position(rows, articles), null, rows)),
					chat.getString(R.string.collection));
			// A max collection time above zero is taken as proof that a collection was stored for
			// zhangsan. The deletion below expects it to drop back to 0.
			assertTrue("collected", ChatDAO.getInstance().getCollectionMaxTime(me) > 0);

			// Launches the collections screen directly with an explicit intent rather than
			// navigating to it.
			ChatCollectionActivity list = (ChatCollectionActivity) Host.launch(
					new Intent(RuntimeEnvironment.getApplication(), ChatCollectionActivity.class));
			ListView collected = list.findViewById(R.id.lv_collection);
			assertTrue("collection listed", Host.runUntil(() -> rows(collected).getCount() > 0, 10000));
			assertTrue("the row shows both articles: " + Host.visibleTexts(list),
					Host.runUntil(() -> Host.visibleTexts(list).containsAll(Arrays.asList(FIRST_TITLE, SECOND_TITLE)), 5000));
			// The first data row comes after the list's header views, so the child index skips
			// getHeaderViewsCount of them. This requires the row to be laid out as a child
			// already, which the wait above ensures.
			View row = collected.getChildAt(collected.getHeaderViewsCount());
			row.findViewById(R.id.collectionLayout).performClick();
			// Robolectric only records the activity the click starts, so the test takes that
			// intent and launches the details screen itself.
			Activity detail = Host.launch(Shadows.shadowOf(list).getNextStartedActivityForResult().intent);
			assertTrue("details: " + detail, detail instanceof ChatCollectionDetailsActivity);
			assertTrue("details show both articles: " + Host.visibleTexts(detail),
					Host.runUntil(() -> Host.visibleTexts(detail).containsAll(Arrays.asList(FIRST_TITLE, SECOND_TITLE)), 5000));

			// The same row's cancel view deletes the entry. The wait needs the adapter to be empty
			// and the DAO's max time to be back at 0.
			row.findViewById(R.id.tvCollectionCancel).performClick();
			assertTrue("deleted", Host.runUntil(() -> rows(collected).getCount() == 0
					&& ChatDAO.getInstance().getCollectionMaxTime(me) == 0, 5000));
			// the edit mode's delete, confirmed on the now empty list, deletes nothing
			list.findViewById(R.id.function_text_button).performClick();
			list.findViewById(R.id.tv_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
			assertTrue("still empty", rows(collected).getCount() == 0);
		} finally {
			lisi.close();
		}
	}

	/** Deleting two collections tells the server 2 ids in all and 2 in this frame (offsets 18 and 20). */
	@Test
	public void deleteFrameCountsIds() {
		// The frame is encoded from a model with update type 3 and two ids, 5 and 6.
		ChatFavoriteModel model = new ChatFavoriteModel();
		model.setUpdatetype(3);
		byte[] frame = new Out0208(0, 1, 2, model, new long[] {5, 6}).encode();
		// Reads bytes 18 and 19 as a big-endian unsigned 16-bit count. Masking each byte with 0xFF
		// stops a negative byte from sign-extending; bytes 0x00 and 0x02 give (0 << 8) | 2 = 2.
		assertEquals(2, ((frame[18] & 0xFF) << 8) | (frame[19] & 0xFF));
		// The same read at offsets 20 and 21 gives the count carried in this frame, also 2 for the
		// two ids.
		assertEquals(2, ((frame[20] & 0xFF) << 8) | (frame[21] & 0xFF));
	}

	/** The first article of the image-text message that the row shows. */
	private static View firstArticle(View row) {
		// An image-text row holds its articles in a nested ListView. Position 0 of that list's
		// adapter is the first article, built here without a recycled view.
		ListView articles = row.findViewById(R.id.muti_image_text_lv);
		return articles.getAdapter().getView(0, null, articles);
	}

	/** The list's own adapter, without its header and footer rows. */
	private static Adapter rows(ListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
		// and counts through the wrapper include those rows. Unwrapping leaves only the data rows.
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}
}
