/*
 * Logs zhangsan in with the organisation, types "lis" into the organisation screen's search field
 * and presses search. It then expects the tree list to hold lisi and no other row.
 */
package com.mirero.ecloud.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.OrganizationActivity;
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
public class OrganizationSearchTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** A search for "lis" in the organisation lists lisi. */
	@Test
	public void searchFindsAPerson() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		Activity org = Host.launch(new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class));
		((EditText) org.findViewById(R.id.et_search)).setText("lis");
		org.findViewById(R.id.search_button).performClick();
		ListView tree = org.findViewById(R.id.lv_deptview);
		// Waits up to 10 seconds for a row named lisi to appear.
		assertTrue("lisi found", Host.runUntil(() -> ImRun.orgRow(tree, "lisi") >= 0, 10000));
		// The count is read after the wait. A count of exactly 1 means no departments or other
		// people remain in the list beside lisi.
		assertEquals("only lisi", 1, tree.getAdapter().getCount());
	}
}
