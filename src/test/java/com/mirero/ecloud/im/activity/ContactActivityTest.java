/*
 * Checks that a common contact kept on the server reaches the app's contact list. A second client
 * logs in as zhangsan, sends the edit for user 1002 and waits for its answer. After that client
 * closes, the app logs in as zhangsan through its service. The test waits for 1002 to be stored as
 * a favourite, then launches ContactActivity. The row with lisi's title goes to
 * ImRun.assertPhoneIconAfterLeave for that same user id.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.protocol.outgoing.Out0177;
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
public class ContactActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * lisi kept as zhangsan's common contact on the server (Out0177) comes down at login (Out0175) and
	 * is listed; his row shows the leave icon while he is away, and the phone icon once he is back,
	 * logged in on his phone (login type 2).
	 */
	@Test
	public void commonContactsComeFromTheServer() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer elsewhere = new ImRun.Peer();
		assertTrue("zhangsan elsewhere", elsewhere.login("zhangsan", "Zs@123456"));
		elsewhere.send(new Out0177(ImRun.ZHANGSAN, 0, 1, 1, new int[] { 1002 }));
		// A null from await is reported as no edit answer. The answer's first value must be 0.
		Object[] ack = elsewhere.await("onRoamDataEditAck", 10000);
		assertNotNull("no edit answer", ack);
		assertEquals(0, ack[0]);
		elsewhere.close();
		// The never-true condition lets a second pass after the other session closes, before the
		// app logs in as the same user.
		Host.runUntil(() -> false, 1000);

		ImRun.zhangsanWithOrg(service);
		// This is polled because the favourite is stored some time after the login.
		assertTrue("lisi kept as common contact", Host.runUntil(() ->
				com.mirero.ecloud.store.OrganizationDAO.getInstance().isFavorite(ImRun.ZHANGSAN, 1002), 10000));

		Activity contacts = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class));
		ListView list = contacts.findViewById(R.id.contacts_list_lv);
		assertTrue("lisi listed", Host.runUntil(() -> row(list, "李四") >= 0, 10000));

		ImRun.assertPhoneIconAfterLeave(list, row(list, "李四"), R.id.iv_leave_ico, 1002);
	}

	/**
	 * Each adapter item is cast to GroupElement and matched by exact title. A result of -1 means
	 * the contact is not listed yet.
	 */
	private static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((GroupElement) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}
}
