/*
 * Manages this app's account type in the Android AccountManager and drives syncing of the provider
 * authority named in R.string.sync_account_provider. Each method looks accounts up by the type in
 * R.string.sync_account_type and acts only on the first one found. checkSystemAccount either
 * creates the account when none exists or requests a sync at most once per hour, keeping the last
 * request time in shared preferences. addAccount registers the account with periodic and automatic
 * sync enabled.
 */
package com.dordator.android.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.dordator.android.R;
import com.dordator.android.utility.Log;

public class MyAccountManager {
    private static final String TAG = "MyAccountManager";
    static final boolean MY_ACCOUNT_ENABLE = true;

    public boolean hasAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] myaccounts = accountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
        // True when at least one account of the type exists, however many there are.
        if (myaccounts.length > 0) {
            return true;
        } else return false;
    }

    /**
     * Uses the same fixed account name as checkSystemAccount.
     */
    public void autoAddAccount(Context context) {
        addAccount(context, "示例公司");
    }

    public void requestSync(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] myaccounts = accountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
        if (myaccounts.length > 0) {
            // The empty Bundle carries no sync extras, and nothing happens when no account exists.
            ContentResolver.requestSync(myaccounts[0], context.getResources().getString(R.string.sync_account_provider), new Bundle());
        }
    }

    public void checkSystemAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] myaccounts = accountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
        if (myaccounts.length > 0) {
            SharedPreferences sp = context.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
            // A default of 0 makes the first call always sync, because delta is then the whole
            // epoch time in seconds.
            long preTime = sp.getLong("account_last_sync_time", 0);
            long currentTime = System.currentTimeMillis();
            // Whole seconds by integer division. Example: a gap of 3,601,000 ms gives 3601 > 3600,
            // so a sync is requested; exactly 3,600,000 ms gives 3600 and is skipped. A negative
            // delta, from a clock set back, is also skipped.
            long delta = (currentTime - preTime) / 1000;
            // 距上次同步超过一小时才请求同步
            if (delta > 60 * 60) {
                Log.log(TAG, "需要同步日历日程...deltaTimeSeconds = " + delta);
                ContentResolver.requestSync(myaccounts[0], context.getResources().getString(R.string.sync_account_provider), new Bundle());
                // The time is stored only when a sync was requested, so skipped calls do not push
                // the next sync further back.
                sp.edit().putLong("account_last_sync_time", currentTime).apply();
            } else {
                Log.log(TAG, "不需要同步日历日程...deltaTimeSeconds = " + delta);
            }
        } else {
            // With no account, this call creates one instead of requesting a sync; the periodic
            // and automatic settings made by addAccount take over.
            addAccount(context, "示例公司");
        }
    }

    public void removeAccounts(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] myaccounts = accountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
        if (myaccounts.length > 0) {
            // The removal result is not read. new Handler() binds to the calling thread's Looper,
            // so this must run on a thread that has one.
            accountManager.removeAccount(myaccounts[0], new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                }
            }, new Handler());
        }
    }

    public void addAccount(Context context, String username) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        Account account = new Account(username, context.getResources().getString(R.string.sync_account_type));
        // No password and no user data. The boolean result is not checked, so the sync setup below
        // runs even if the account already existed.
        accountManager.addAccountExplicitly(account, null, new Bundle());

        // The period is in seconds: 1 * 60 * 30 = 1800, which is every 30 minutes.
        ContentResolver.addPeriodicSync(account,
                context.getResources().getString(R.string.sync_account_provider),
                new Bundle(),
                1 * 60 * 30);

        ContentResolver.setSyncAutomatically(account,
                context.getResources().getString(R.string.sync_account_provider), true);
    }
}
