/*
 * Polls the server for new messages on a repeating alarm while the user stays logged in. Each
 * start checks the "sp_is_login_out" flag in "huaxiaSP". When the flag is clear and
 * Constants.isMoni is off, the service schedules the next start and asks MessagesLogic for
 * messages since the last stored time for the current user. Both callbacks stop the service, and
 * onDestroy schedules another start unless the flag is set. Certain error codes set that flag,
 * which ends the cycle.
 */
package com.dordator.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.MessagePushResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.NotificationUtil;
import com.dordator.android.utility.Utils;

public class NoticeService extends Service {
    private final String TAG = "NoticeService";
    private SharedPreferences sp;
    /**
     * 120000 ms, passed to each Utils.startAlarm4Service call.
     */
    private long timeInMillis = 2 * 60 * 1000;
    /**
     * The same id goes with every startAlarm4Service call from this service.
     */
    private int pendingReqId = 89059;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Set first, because onStartCommand and onDestroy both read sp.
        sp = getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
        super.onCreate();
        Log.log(TAG, "Service-onCreate()！");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // In Constants.isMoni mode the service neither polls nor stops itself here.
        if (!sp.getBoolean("sp_is_login_out", false)) {
            if (!Constants.isMoni) {
                Utils.startAlarm4Service(this, timeInMillis, pendingReqId);
                getNoticePush();
            }
        } else {
            stopSelf();
        }
        Log.log(TAG, "Service-onStartCommand()！");
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    private void getNoticePush() {
        final int userID = LoginInfo.getCurrentUserID(this);
        String currentTime = Utils.getMessageTime();
        // The per-user time is compared as strings; if the stored value sorts before currentTime
        // it is replaced, so lastTime is never earlier than now. For example, a user's first poll
        // replaces the default "0" whenever currentTime sorts after it.
        if (sp.getString("sp_message_push_last_time" + userID, "0").compareTo(currentTime) < 0) {
            sp.edit().putString("sp_message_push_last_time" + userID, currentTime).commit();
        }
        String lastTime = sp.getString("sp_message_push_last_time" + userID, currentTime);
        MessagesLogic messagesLogic = new MessagesLogic() {
            @Override
            public void updateUIBySucess(MessagePushResult result) {
                Log.log(TAG, "轮询成功！" + (result == null || result.Messages == null ? 0 : result.Messages.size()));
                if (result != null) {
                    // The server's LastTime becomes the start point of the next poll.
                    sp.edit().putString("sp_message_push_last_time" + userID, result.LastTime).commit();
                    new NotificationUtil(NoticeService.this, result.Messages).send();
                }
                // Stopping runs onDestroy, which schedules the next start.
                stopSelf();
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                // login no longer valid: stop polling
                switch (result.error) {
                    case 100000:
                    case 100001:
                    case 100005:
                    case 100008:
                        // With this flag set, onDestroy schedules no alarm and any later start
                        // stops at once.
                        sp.edit().putBoolean("sp_is_login_out", true).commit();
                        break;
                }
                Log.log(TAG, result.msg);
                stopSelf();
            }
        };
        LoginDao loginDao = new LoginDao(this);
        String token = loginDao.getToken();
        // Without a token no request is made and no callback runs, so nothing calls stopSelf
        // during this start.
        if (!TextUtils.isEmpty(token)) {
            messagesLogic.push(lastTime);
        }
    }

    @Override
    public void onDestroy() {
        // Runs in addition to the scheduling in onStartCommand, with the same id.
        if (!sp.getBoolean("sp_is_login_out", false)) {
            Utils.startAlarm4Service(this, timeInMillis, pendingReqId);
        }
        Log.log(TAG, "Service-onDestroy()！");
        super.onDestroy();
    }
}
