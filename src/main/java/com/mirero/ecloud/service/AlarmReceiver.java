/*
 * Turns a fired schedule alarm into a notification. The intent must carry the expected action and
 * a schedule id. The schedule is then read from the store for the logged-in user, and its start
 * time and title become the notification text. Tapping the notification opens the detail screen
 * for that id. On Android 8 and later the channel is created on first use.
 */
package com.mirero.ecloud.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.ScheduleDetailActivity;
import com.mirero.ecloud.store.ScheduleDAO;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reminder of a schedule. ScheduleDAO.setAlarm sets an alarm with action "schedule_notice" and
 * the extras schedule_id and notice_type; when it fires, this receiver looks the schedule up for
 * the logged-in user and shows a notification that opens ScheduleDetailActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_SCHEDULE_NOTICE = "schedule_notice";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_SCHEDULE_NOTICE.equals(intent.getAction())) {
			return;
		}
		String scheduleId = intent.getStringExtra("schedule_id");
		if (scheduleId == null) {
			return;
		}
		int selfId = ECloudApp.i().getLoginInfo().getUserid();
		ScheduleModel schedule = ScheduleDAO.getInstance().queryScheduleByID(scheduleId, selfId);
		// A schedule deleted since the alarm was set gives no reminder.
		if (schedule == null) {
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		// Start time is stored in seconds. Multiplying by 1000L uses long arithmetic, so
		// 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
		String start = sdf.format(new Date(schedule.getStarttime() * 1000L));
		String title = context.getString(R.string.app_name);
		String text = start + " " + schedule.getTitle();

		Intent detail = new Intent(context, ScheduleDetailActivity.class);
		detail.putExtra("schedule_id", scheduleId);
		detail.putExtra("readtag", 1);
		detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code is the id's hash, so each schedule gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one instead of keeping stale
		// ones.
		PendingIntent pi = PendingIntent.getActivity(context, scheduleId.hashCode(), detail,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. Creating the channel once, titled with the app name,
		// lets later notifications reuse it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CommunicationService.ChannelId) == null) {
			nm.createNotificationChannel(new NotificationChannel(CommunicationService.ChannelId,
					title, NotificationManager.IMPORTANCE_DEFAULT));
		}
		Notification notification = new NotificationCompat.Builder(context, CommunicationService.ChannelId)
				.setSmallIcon(R.drawable.ic_notificatioin)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.build();
		// The notification id is the schedule id parsed as a number and narrowed to int. A second
		// reminder for the same schedule therefore replaces the first rather than stacking.
		nm.notify(Long.valueOf(scheduleId).intValue(), notification);
	}
}
