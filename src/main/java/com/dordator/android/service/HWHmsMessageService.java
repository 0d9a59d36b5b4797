/*
 * Handles callbacks from the push SDK. A new token is stored in GlobalPamas.HW_DECICE_TOKEN, sent
 * to the server through SendDeviceTokenLogic, and saved in the "huaxiaSP" preferences. Each
 * incoming message is parsed into a HuaWeiPushMsg and shown as a notification that opens
 * WelcomeActivity. It also raises an unread counter, kept in the same preferences and shown as the
 * launcher badge.
 */
package com.dordator.android.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dordator.android.Logic.SendDeviceTokenLogic;
import com.dordator.android.activity.WelcomeActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.HuaWeiPushMsg;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Utils;
import com.google.gson.Gson;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HWHmsMessageService extends HmsMessageService {
    private final String TAG = "HWHmsMessageService";

    // 传入的参数token为最新token。
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i("TAG", "onNewToken: " + token);
        // Set before sendDeviceToken runs, because that method reads this static field rather than
        // a parameter.
        GlobalPamas.HW_DECICE_TOKEN = token;
        sendDeviceToken();
        // commit() writes synchronously on the callback thread.
        getApplicationContext()
                .getSharedPreferences("huaxiaSP", MODE_PRIVATE)
                .edit()
                .putString("hw_decicetken", token)
                .commit();
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        Log.i("TAG", "onNewToken: " + token);
        super.onNewToken(token, bundle);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    // 传入的remoteMessage为接收到的push消息实体。
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }
        try {
            // A null result from Gson, or any parse failure, throws inside the try, so neither a
            // notification nor a count increase happens.
            HuaWeiPushMsg message = new Gson().fromJson(remoteMessage.getData(), HuaWeiPushMsg.class);
            // Every push uses NotificationUtils.NOTICE_ID, so a new message replaces the previous
            // notification instead of stacking.
            new NotificationUtils(getApplicationContext()).sendNoticeNotification(getApplicationContext(), message.title, message.content, WelcomeActivity.class);
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("huaxiaSP", MODE_PRIVATE);
            // Read, increment and write: an unset count starts at 0, so the first message shows 1
            // on the badge; a stored 4 becomes 5.
            int unReadCount = sharedPreferences.getInt("unReadCount", 0);
            unReadCount++;
            Utils.setBadgeNum(getApplicationContext(), unReadCount);
            sharedPreferences.edit().putInt("unReadCount", unReadCount).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendDeviceToken() {
        // Success and failure are only logged; the token is not resent here on error.
        SendDeviceTokenLogic sendDeviceTokenLogic = new SendDeviceTokenLogic() {
            @Override
            public void updateUIBySucess(RequestBaseResult result) {
                com.dordator.android.utility.Log.log(TAG, "sendDeviceToken Sucess");
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                com.dordator.android.utility.Log.log(TAG, "sendDeviceToken Error");
            }
        };
        sendDeviceTokenLogic.send(GlobalPamas.HW_DECICE_TOKEN);
    }

}
