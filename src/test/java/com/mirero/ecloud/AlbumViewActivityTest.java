package com.mirero.ecloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.FileHelper;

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
public class AlbumViewActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * zhangsan opens lisi's card: it shows lisi's picture (the address book's, fetched from the OA
	 * server); a tap on it opens the picture full size.
	 */
	@Test
	public void viewContactPicture() {
		ImRun.mountStorage();
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);
		ListView tree = ImRun.treeToLisi();
		Activity card = ImRun.lisiCard(tree);
		// the card asks the main screen to fetch lisi's picture; the card shows it when opened again
		assertTrue("picture fetched", Host.runUntil(() -> FileHelper.readUserAlbum(1002, 160, 120, 1) != null, 15000));
		card.finish();
		card = ImRun.lisiCard(tree);
		card.findViewById(R.id.iv_contact_logo).performClick();

		Activity album = Host.follow(10000);
		assertTrue("picture view: " + album, album instanceof AlbumViewActivity);
		assertTrue("titled: " + Host.visibleTexts(album), Host.visibleTexts(album).contains("李四"));
		assertNotNull("picture shown", ((ImageView) album.findViewById(R.id.albumView)).getDrawable());
	}
}
