/*
 * Publishes a schedule as zhangsan with a one-hour reminder and lisi invited, then follows it
 * through lisi's notice, the local store, the reminder alarm and its notification, an edit that
 * keeps the reminder, and a schedule lisi creates with zhangsan. Lisi is a second IM client whose
 * events are read with await and cleared between phases, so each await sees only the newest
 * notice. Alarms and notifications are read from Robolectric's shadows and fired by hand, since no
 * system runs them. Lisi's connection is closed in a finally block.
 */
package com.mirero.ecloud.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0102;
import com.mirero.ecloud.model.ChatMemberModel;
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
public class PublishScheduleActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan publishes a schedule for next year, reminded 1 hour before, with lisi invited; lisi is told; the reminder opens its details and is gone; lisi's schedule with zhangsan is notified. */
	@Test
	public void publishSchedule() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			ImRun.zhangsanOnline(service);
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			assertTrue("organisation loaded", ImRun.orgDownloaded());

			Activity publish = ImRun.newSchedule("季度总结会");
			publish.findViewById(R.id.notice_type_view).performClick();
			// The position of the "1 hour before" entry serves twice: as the list item clicked in
			// the reminder dialog, and as the schedule type expected after the re-publish.
			int hour = Arrays.asList(publish.getResources().getStringArray(R.array.schedule_type)).indexOf("1 hour before");
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, hour, hour);

			GridView members = publish.findViewById(R.id.member_item_gv);
			// Before anyone is added the grid holds two cells: zhangsan and the add cell.
			assertTrue("zhangsan and the add cell", Host.runUntil(() -> members.getAdapter().getCount() == 2, 5000));
			ImRun.addScheduleMember(publish, lisi);
			// the loader builds the rows off the screen's thread; the grid's list changes only on it
			for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
				assertEquals("rows changed off the screen's thread", 2, members.getAdapter().getCount());
			}
			// Once the looper runs, lisi and a delete cell join, giving four cells.
			assertTrue("lisi and the delete cell", Host.runUntil(() -> members.getAdapter().getCount() == 4, 5000));

			// lisi's cell shows the leave icon while he is away, the phone icon once he is back on his phone
			int cell = ((ChatMemberModel) members.getAdapter().getItem(0)).getUserid() == lisi.userId ? 0 : 1;
			ImRun.assertPhoneIconAfterLeave(members, cell, R.id.leaveico, lisi.userId);

			publish.findViewById(R.id.function_button).performClick();
			assertTrue("publish screen closes", Host.runUntil(publish::isFinishing, 15000));

			Object[] notice = lisi.await("onCreatScheduleNotice", 10000);
			assertNotNull("lisi got no schedule notice", notice);
			ScheduleModel told = (ScheduleModel) notice[0];
			assertEquals("季度总结会", told.getTitle());
			int me = ECloudApp.i().getLoginInfo().getUserid();
			// The schedule must also be stored locally under the id lisi was told.
			assertNotNull("schedule stored", ScheduleDAO.getInstance().queryScheduleByID(told.getScheduleId(), me));

			// the reminder: the alarm fires, the notification opens the schedule's details
			AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
			ShadowAlarmManager.ScheduledAlarm alarm = null;
			// Only alarms whose intent action is schedule_notice are considered, and the last one
			// found is kept.
			for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(alarms).getScheduledAlarms()) {
				if ("schedule_notice".equals(Shadows.shadowOf(a.operation).getSavedIntent().getAction())) {
					alarm = a;
				}
			}
			assertNotNull("no reminder alarm", alarm);
			// Start time is in seconds, so one hour earlier is minus 3600 before converting to
			// milliseconds; e.g. a start of 10000 gives a trigger at 6400000.
			assertEquals((told.getStarttime() - 3600) * 1000L, alarm.getTriggerAtMs());
			// Sending the pending intent fires the alarm by hand.
			alarm.operation.send();
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue("reminder shown", Host.runUntil(() -> !Shadows.shadowOf(nm).getAllNotifications().isEmpty(), 5000));
			Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
			Activity detail = Host.launch(Shadows.shadowOf(shown.contentIntent).getSavedIntent());
			assertTrue("details: " + Host.visibleTexts(detail), Host.runUntil(() -> Host.visibleTexts(detail).contains("季度总结会"), 5000));
			// Opening the details must also clear the reminder notification.
			assertTrue("reminder still shown", Shadows.shadowOf(nm).getAllNotifications().isEmpty());

			// edited and published again without choosing the reminder: it stays 1 hour before
			lisi.events.clear();
			Activity edit = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PublishScheduleActivity.class)
					.putExtra("schedule_id", told.getScheduleId()).putExtra("from_tag", 2));
			EditText title = edit.findViewById(R.id.reminder_title_et);
			assertTrue("schedule loaded", Host.runUntil(() -> "季度总结会".equals(title.getText().toString()), 5000));
			edit.findViewById(R.id.function_button).performClick();
			Object[] changed = lisi.await("onCreatScheduleNotice", 10000);
			assertNotNull("lisi not told of the change", changed);
			// The type still equals the chosen entry's position, so re-publishing without touching
			// the reminder kept it.
			assertEquals(hour, ((ScheduleModel) changed[0]).getType());

			// lisi's own schedule with zhangsan: the notice names it, has an action and a channel
			lisi.send(new Out0102(lisi.userId, "", "周例会", "", "", (int) told.getStarttime(), (int) told.getStarttime() + 3600, 0, 1, new int[] { lisi.userId, me }));
			// The app posts this notice under id 100, which is polled for up to 10 seconds.
			assertTrue("notice shown", Host.runUntil(() -> Shadows.shadowOf(nm).getNotification(100) != null, 10000));
			Notification notice100 = Shadows.shadowOf(nm).getNotification(100);
			assertEquals("标题:周例会", String.valueOf(notice100.extras.getCharSequence(Notification.EXTRA_TEXT)));
			assertNotNull("notice without action", notice100.contentIntent);
			// The notice must sit on the service's own channel.
			assertEquals(CommunicationService.ChannelId, notice100.getChannelId());
		} finally {
			lisi.close();
		}
	}
}
