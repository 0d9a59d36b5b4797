/*
 * Checks that a new schedule's content written on its separate edit page returns to the publish
 * screen and is saved with the schedule. The publish screen opens the edit page, the edit page
 * finishes on its function button, and ImRun.returnResult carries its result back before the
 * content text is checked. Publishing then closes the screen, and the stored schedule is read back
 * for this user through ScheduleDAO.
 */
package com.mirero.ecloud.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ScheduleDAO;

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
@Config(instrumentedPackages = ImRun.SOCKET_SESSION, shadows = standin.ShadowWallpaperManager.class)
public class EditContentActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan writes a new schedule's content on its own page; the schedule shows it and is published with it. */
	@Test
	public void editScheduleContent() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		Activity publish = ImRun.newSchedule("项目评审");

		publish.findViewById(R.id.content_layout).performClick();
		Activity edit = Host.follow(10000);
		assertTrue("content page: " + edit, edit instanceof EditContentActivity);
		((EditText) edit.findViewById(R.id.content_et)).setText("评审第二季度的交付计划");
		edit.findViewById(R.id.function_button).performClick();
		// The edit page must finish straight away on its function button, with no looper pumping
		// in between.
		assertTrue("content page closed", edit.isFinishing());
		// The content text is read only after the finished page's result is handed back to the
		// publish screen.
		ImRun.returnResult(publish, edit);
		assertEquals("评审第二季度的交付计划", ((TextView) publish.findViewById(R.id.content_text)).getText().toString());

		publish.findViewById(R.id.function_button).performClick();
		// Publishing involves the server, so the screen's finishing is awaited for up to 15
		// seconds.
		assertTrue("publish screen closes", Host.runUntil(publish::isFinishing, 15000));
		int me = ECloudApp.i().getLoginInfo().getUserid();
		// The query spans every start time from 0 to Long.MAX_VALUE for this user and takes the
		// first row, so it relies on this being the only schedule stored.
		ScheduleModel saved = ScheduleDAO.getInstance().loadSchedule(0L, Long.MAX_VALUE, me).get(0);
		assertEquals("评审第二季度的交付计划", saved.getContent());
	}
}
