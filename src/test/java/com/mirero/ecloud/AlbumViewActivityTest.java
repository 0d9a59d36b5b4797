package com.mirero.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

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
	 * zhangsan opens the tree down to lisi (which refreshes lisi's picture from the IM file server),
	 * then lisi's card: it shows lisi's picture (the address book's, fetched from the OA server); a
	 * tap on it opens the picture full size.
	 */
	@Test
	public void viewContactPicture() throws Exception {
		ImRun.mountStorage();
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);
		// lisi has a picture on the IM file server; zhangsan holds his own full-size one and an old one of lisi's
		HttpsURLConnection up = (HttpsURLConnection) new URL("https://127.0.0.1:18610/albumupload?userid=1002&t=1&rc=0").openConnection();
		up.setDoOutput(true);
		up.getOutputStream().write(Files.readAllBytes(ImRun.picture("lisi.png").toPath()));
		assertEquals(200, up.getResponseCode());
		File own = new File(FileHelper.ecloud_album + ImRun.ZHANGSAN), old = new File(FileHelper.ecloud_album + 1002);
		own.getParentFile().mkdirs();
		assertTrue(own.createNewFile() && old.createNewFile());
		ListView tree = ImRun.treeToLisi();
		// the tree fetches lisi's small picture: his old full-size one goes, zhangsan's stays
		assertTrue("lisi's old picture dropped", Host.runUntil(() -> !old.exists(), 15000));
		assertTrue("own picture kept", own.exists());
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
