/*
 * Logs zhangsan in with the organisation downloaded, opens the organisation screen, and expands
 * the tree by row name through the ImRun helpers, waiting for department and person rows to
 * appear. It then builds a second copy of the screen and waits until the IM service's user-status
 * callback count grows by one. After destroying that copy, it checks that the status and roaming
 * callback counts are back to their earlier values.
 */
package com.mirero.ecloud.im.fragment;

import static com.mirero.ecloud.ImRun.openOrgRow;
import static com.mirero.ecloud.ImRun.orgRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.OrganizationActivity;
import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class OrganizationFragmentTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * After the IM login the app downloads the organisation (departments, then their people); the
	 * tree opens department by department (people by their English names, the default locale);
	 * a closed tree leaves the IM service.
	 */
	@Test
	public void organisationTreeShowsDepartmentsAndPeople() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		Activity org = Host.launch(new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class));
		ListView tree = org.findViewById(R.id.lv_deptview);
		// Children load after the row opens, so each expansion is followed by a wait for the
		// expected rows.
		openOrgRow(tree, "总公司");
		assertTrue("departments: " + Host.visibleTexts(org), Host.runUntil(() -> orgRow(tree, "技术部") >= 0
				&& orgRow(tree, "人事部") >= 0 && orgRow(tree, "财务部") >= 0 && orgRow(tree, "sunqi") >= 0, 10000));
		openOrgRow(tree, "技术部");
		assertTrue("技术部: " + Host.visibleTexts(org),
				Host.runUntil(() -> orgRow(tree, "移动开发组") >= 0 && orgRow(tree, "zhangsan") >= 0, 10000));

		// the screen opened again and closed: its callbacks leave the IM service with it
		CommunicationService im = service.get();
		// The baseline is taken while the first screen is still open, so only the second screen's
		// registration and removal are measured.
		int statusCallbacks = im.userStatusCallback.getRegisteredCallbackCount();
		int roamCallbacks = im.roamDataEditCallback.getRegisteredCallbackCount();
		ActivityController<OrganizationActivity> again = Robolectric.buildActivity(OrganizationActivity.class).setup();
		assertTrue("tree bound to the service", Host.runUntil(
				() -> im.userStatusCallback.getRegisteredCallbackCount() == statusCallbacks + 1, 10000));
		// Takes the second screen through pause, stop and destroy, where its callbacks are
		// expected to leave the service.
		again.pause().stop().destroy();
		// Idles for half a second with a condition that never holds, so posted work can run; the
		// result is ignored.
		Host.runUntil(() -> false, 500);
		assertEquals("status callback left", statusCallbacks, im.userStatusCallback.getRegisteredCallbackCount());
		assertEquals("roaming callback left", roamCallbacks, im.roamDataEditCallback.getRegisteredCallbackCount());
	}
}
