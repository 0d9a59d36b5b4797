/*
 * Bound service that creates one MyAuthenticator in onCreate and returns its binder only for binds
 * carrying the AccountManager authenticator action; any other intent gets null and cannot bind.
 */
package com.dordator.android.account;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyAuthenticateService extends Service {

    MyAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new MyAuthenticator(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(action)) {
            return mAuthenticator.getIBinder();
        }
        return null;
    }
}
