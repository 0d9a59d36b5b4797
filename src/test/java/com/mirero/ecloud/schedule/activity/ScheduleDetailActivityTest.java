/*
 * Publishes a schedule as zhangsan with lisi invited and a one-hour reminder, then deletes it from
 * its details screen. The test checks that lisi is told of the delete, the details close, the
 * local row is gone and no schedule_notice alarm remains. It then opens the now empty schedule
 * list and checks that tapping its date and scrolling do not close it. Lisi's connection is closed
 * in a finally block.
 */
package com.mirero.ecloud.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.component.PullToRefreshListView;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ScheduleDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION, shadows = standin.ShadowWallpaperManager.class)
public class ScheduleDetailActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan publishes a schedule with lisi, reminded 1 hour before, then deletes it from its details; lisi is told, the schedule and its reminder are gone. */
	@Test
	public void deleteSchedule() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			ImRun.zhangsanOnline(service);
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			assertTrue("organisation loaded", ImRun.orgDownloaded());

			Activity publish = ImRun.newSchedule("项目评审");
			publish.findViewById(R.id.notice_type_view).performClick();
			int hour = Arrays.asList(publish.getResources().getStringArray(R.array.schedule_type)).indexOf("1 hour before");
			// The reminder is set so the delete has an alarm to remove.
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, hour, hour);
			ImRun.addScheduleMember(publish, lisi);
			publish.findViewById(R.id.function_button).performClick();
			// Lisi's creation notice supplies the schedule id that the details screen opens.
			Object[] created = lisi.await("onCreatScheduleNotice", 15000);
			assertNotNull("lisi got no schedule notice", created);
			String id = ((ScheduleModel) created[0]).getScheduleId();
			int me = ECloudApp.i().getLoginInfo().getUserid();
			// The local row is awaited separately, since lisi's notice can arrive before
			// zhangsan's app has stored it.
			assertTrue("schedule stored", Host.runUntil(() -> ScheduleDAO.getInstance().queryScheduleByID(id, me) != null, 5000));

			Activity detail = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class)
					.putExtra("schedule_id", id));
			// A condition that never holds just pumps the looper for 300 ms, letting the details
			// screen load before the delete tap.
			Host.runUntil(() -> false, 300);
			detail.findViewById(R.id.delete_button).performClick();
			Object[] deleted = lisi.await("onDeleteScheduleNotice", 10000);
			assertNotNull("lisi not told of the delete", deleted);
			// The notice's second argument holds the id, trimmed before comparing in case it
			// carries padding.
			assertEquals(id, ((String) deleted[1]).trim());
			assertTrue("details close", Host.runUntil(detail::isFinishing, 10000));
			assertNull("schedule deleted", ScheduleDAO.getInstance().queryScheduleByID(id, me));
			AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
			// Every remaining alarm is checked, so the test passes when none is left as well as
			// when only other kinds remain.
			for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(alarms).getScheduledAlarms()) {
				assertTrue("reminder of the deleted schedule still set",
						!"schedule_notice".equals(Shadows.shadowOf(a.operation).getSavedIntent().getAction()));
			}

			// back on the list, now empty: tapping the date and scrolling the list keeps it open
			Activity list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ScheduleListActivity.class));
			list.findViewById(R.id.date_view).performClick();
			Host.runUntil(() -> false, 300);
			PullToRefreshListView schedules = list.findViewById(R.id.lv_schedule);
			// The scroll state is driven straight through the list's listener method, as a touch
			// scroll would start it.
			schedules.onScrollStateChanged(schedules, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			assertTrue("list stays open", !list.isFinishing());
		} finally {
			lisi.close();
		}
	}
}
