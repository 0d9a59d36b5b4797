/*
 * Stand-in for Huawei HMS Push Kit (com.huawei.hms.push.HmsMessaging), which is not served by any
 * registry this build can reach. Only the members the app calls.
 */
package com.huawei.hms.push;

import android.content.Context;

/**
 * Push settings of the app. The switch is kept in the app's preferences ("hms_push_standin").
 */
public class HmsMessaging {
    static final String PREFS = "hms_push_standin";
    private static final String KEY_AUTO_INIT = "auto_init_enabled";

    private static HmsMessaging instance;
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new HmsMessaging(app != null ? app : context);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_AUTO_INIT, enabled).apply();
    }
}
