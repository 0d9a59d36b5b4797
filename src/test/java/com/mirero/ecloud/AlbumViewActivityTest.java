package com.mirero.ecloud;

import static com.mirero.ecloud.ImRun.openOrgRow;
import static com.mirero.ecloud.ImRun.orgRow;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.OrganizationActivity;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.FileHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		assertNotNull("no main screen", ImRun.oaLogin("zhangsan", "Zs@123456"));
		assertTrue("zhangsan IM login", ImRun.imOnline(service));
		assertTrue("org downloaded", ImRun.orgDownloaded());
		Activity org = Host.launch(new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class));
		ListView tree = org.findViewById(R.id.lv_deptview);
		openOrgRow(tree, "总公司");
		openOrgRow(tree, "技术部");
		openOrgRow(tree, "移动开发组");
		assertTrue("no lisi", Host.runUntil(() -> orgRow(tree, "lisi") >= 0, 10000));
		Activity card = openCard(tree);
		// the card asks the main screen to fetch lisi's picture; the card shows it when opened again
		assertTrue("picture fetched", Host.runUntil(() -> FileHelper.readUserAlbum(1002, 160, 120, 1) != null, 15000));
		card.finish();
		card = openCard(tree);
		card.findViewById(R.id.iv_contact_logo).performClick();

		Activity album = Host.follow(10000);
		assertTrue("picture view: " + album, album instanceof AlbumViewActivity);
		assertTrue("titled: " + Host.visibleTexts(album), Host.visibleTexts(album).contains("李四"));
		assertNotNull("picture shown", ((ImageView) album.findViewById(R.id.albumView)).getDrawable());
	}

	private static Activity openCard(ListView tree) {
		int i = orgRow(tree, "lisi");
		tree.getAdapter().getView(i, null, tree).findViewById(R.id.userIconBg).performClick();
		Activity card = Host.follow(10000);
		assertTrue("card: " + card, card instanceof ContactViewActivity);
		return card;
	}
}
