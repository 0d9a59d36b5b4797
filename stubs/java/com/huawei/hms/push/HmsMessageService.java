/*
 * Stand-in for Huawei HMS Push Kit (com.huawei.hms.push.HmsMessageService), which is not served by
 * any registry this build can reach. Only the members the app calls or overrides. Nothing here
 * talks to Huawei's servers: a message or token reaches the service only as an intent that a run
 * or a test sends to it (startService), the way HMS Core hands them to the app:
 *   action  com.huawei.push.action.MESSAGING_EVENT
 *   extra   "message_type" = "received_message", "data" = the message's JSON payload
 *           -> onMessageReceived(RemoteMessage)
 *   extra   "message_type" = "new_token", "device_token" = the token
 *           -> onNewToken(token, extras) -> onNewToken(token)
 * HmsInstanceId sends the "new_token" intent itself when it makes a token.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";
    public static final String TYPE_RECEIVED_MESSAGE = "received_message";
    public static final String TYPE_NEW_TOKEN = "new_token";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            String type = extras.getString(EXTRA_MESSAGE_TYPE);
            if (TYPE_RECEIVED_MESSAGE.equals(type)) {
                onMessageReceived(new RemoteMessage(extras));
            } else if (TYPE_NEW_TOKEN.equals(type)) {
                onNewToken(extras.getString(EXTRA_DEVICE_TOKEN), extras);
            }
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /**
     * Hands the token on to onNewToken(String).
     */
    public void onNewToken(String token, Bundle bundle) {
        onNewToken(token);
    }

    public void onTokenError(Exception e) {
    }
}
