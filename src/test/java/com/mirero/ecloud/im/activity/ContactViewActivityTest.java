package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;
import com.mirero.ecloud.service.CommunicationService;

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
		ImRun.zhangsanWithOrg(service);

		Activity card = ImRun.lisiCard(ImRun.treeToLisi());
		assertTrue("card: " + Host.visibleTexts(card), Host.runUntil(() ->
				"lisi".equals(((TextView) card.findViewById(R.id.tv_contact_name)).getText().toString()), 10000));
		assertEquals("总公司/技术部/移动开发组", ((TextView) card.findViewById(R.id.tv_contact_dept)).getText().toString());
	}
}
