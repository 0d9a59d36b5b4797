/*
 * Wraps a Context to post system notifications. On Android 8.0 and later it uses a channel-based
 * Notification.Builder, and on earlier versions a NotificationCompat.Builder. Each send method
 * builds through getChannelNotification or getNotification_25 and posts through a
 * NotificationManager that is fetched lazily, creating the channel first on 8.0 and later. Notices
 * and backlog items use fixed ids 1 and 2, so each replaces its own previous one, while
 * sendNotification derives its id from the text.
 */
package com.dordator.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.dordator.android.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotificationUtils extends ContextWrapper {

    public static final int NOTICE_ID = 1;
    public static final int BACKLOG_ID = 2;
    /**
     * Every builder for 8.0 and later posts to this channel id; creating it again with the same id
     * does not add a second channel.
     */
    public static final String id = "channel_cfld";
    public static final String name = "channel_cfld_1";
    private NotificationManager manager;

    public NotificationUtils(Context context) {
        super(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // Once the channel exists on a device, its importance can't be changed by the app, so
        // editing this value affects only new installs.
        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(mChannel);
    }

    private NotificationManager getManager() {
        // Fetched once and cached for later calls.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content) {
        // No content intent is set, so tapping only dismisses the notification.
        return new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content, PendingIntent intent) {
        return new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
    }

    public NotificationCompat.Builder getNotification_25(String title, String content) {
        // Uses the system stat_notify_more icon, unlike the other builders, which use
        // R.drawable.app_icon.
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    }

    public NotificationCompat.Builder getNotification_25(String title, String content, PendingIntent intent) {
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
    }

    public void sendNotification(String title, String content) {
        // The same title and content reuse an id and replace each other, while different text
        // stacks; e.g. "A" and "B" give "AB".hashCode() = 65*31+66 = 2081.
        int notificationId = (title + content).hashCode();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification n = getChannelNotification(title, content, null).build();
            // Assigns rather than adds, so any flags the builder set are replaced by
            // FLAG_AUTO_CANCEL alone.
            n.flags = Notification.FLAG_AUTO_CANCEL;
            getManager().notify(notificationId, n);
        } else {
            Notification n = getNotification_25(title, content, null).build();
            n.flags = Notification.FLAG_AUTO_CANCEL;
            getManager().notify(notificationId, n);
        }
    }

    public void sendBackLogNotification(Context context, String title, String content, String noticeUrl, Class activity) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "backlog");
        map.put("url", noticeUrl);
        map.put("position", "0");
        Intent intent = new Intent(context, activity);
        // The cast selects the putExtra(String, Serializable) overload; HashMap implements
        // Serializable.
        intent.putExtra("map", (Serializable) map);
        // Request code 0 with FLAG_UPDATE_CURRENT: PendingIntent matching ignores extras, so a
        // later call for the same activity replaces this map in the existing PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification n = getChannelNotification(title, content, pi).build();
            getManager().notify(BACKLOG_ID, n);
        } else {
            Notification n = getNotification_25(title, content, pi).build();
            getManager().notify(BACKLOG_ID, n);
        }
    }

    public void sendNoticeNotification(Context context, String title, String content, Class activity) {
        Intent intent = new Intent(context, activity);
        // Same request code 0 as backlog notifications, but with no extras, so for the same
        // activity this clears any backlog map held by the shared PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification n = getChannelNotification(title, content, pi).build();
            getManager().notify(NOTICE_ID, n);
        } else {
            Notification n = getNotification_25(title, content, pi).build();
            getManager().notify(NOTICE_ID, n);
        }
    }
}
