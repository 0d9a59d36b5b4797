package com.mirero.ecloud.im.activity;

import static com.mirero.ecloud.ImRun.openOrgRow;
import static com.mirero.ecloud.ImRun.orgRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;
import com.mirero.ecloud.service.CommunicationService;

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
public class ContactViewActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** A tap on lisi's picture in the tree opens his card: name and department path. */
	@Test
	public void contactCardShowsThePerson() {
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
		int i = orgRow(tree, "lisi");
		tree.getAdapter().getView(i, null, tree).findViewById(R.id.userIconBg).performClick();

		Activity card = Host.follow(10000);
		assertTrue("card: " + card, card instanceof ContactViewActivity);
		assertTrue("card: " + Host.visibleTexts(card), Host.runUntil(() ->
				"lisi".equals(((TextView) card.findViewById(R.id.tv_contact_name)).getText().toString()), 10000));
		assertEquals("总公司/技术部/移动开发组", ((TextView) card.findViewById(R.id.tv_contact_dept)).getText().toString());
	}
}
