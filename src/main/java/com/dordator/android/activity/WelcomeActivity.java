package com.dordator.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;

/**
 * Entry for push notifications and app links: it keeps the link (the intent's data, read later
 * by the main screen as GlobalPamas.SCHEME) and hands on to the app's start. When the app is
 * already running it just closes, which brings the running screens back.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            GlobalPamas.SCHEME = data;
        }
        HuaXiaMOAApplication app = (HuaXiaMOAApplication) getApplication();
        if (app.acts == null || app.acts.isEmpty()) {
            Intent intent = new Intent(this, "4".equals(GlobalPamas.COMPANY)
                    ? ParSplashActivity.class : SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
}
