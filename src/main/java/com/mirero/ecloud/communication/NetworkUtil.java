/*
 * Reports network connectivity via Android's ConnectivityManager in two stateless static ways: a
 * yes/no check of the active network for a context the caller supplies, and a Wi-Fi/mobile/none
 * label that uses the application context from ECloudApp.i().
 */
package com.mirero.ecloud.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirero.ecloud.ECloudApp;

public final class NetworkUtil {

    /**
     * 检测网络是否连接
     */
    public static boolean isNetworkAvaliable(final Context context) {
        // A null context returns false instead of throwing, so callers may pass a context that is
        // not yet set.
        if (null == context) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // With no active network there is nothing to query, so this counts as disconnected.
        if (null == activeNetworkInfo) {
            return false;
        }

        return activeNetworkInfo.isConnected();
    }

    /**
     * 用来判断网络是否可用,返回值有三种 mobile, wifi, none
     */
    public static String isNetworkAvailable() {
        Context context = ECloudApp.i().getApplicationContext();
        ConnectivityManager cmanager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprsinfo = cmanager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiinfo = cmanager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is tested before mobile, so when both report connected the result is WIFI.
        if (wifiinfo != null && wifiinfo.isConnected()) {
            return WIFI;
        } else if (gprsinfo != null && gprsinfo.isConnected()) {
            return MOBILE;
        }
        return NONE;
    }

    /**
     * These three strings are the only values isNetworkAvailable returns; compare them with
     * equals.
     */
    public static final String WIFI = "wifi";
    public static final String MOBILE = "mobile";
    public static final String NONE = "none";
}
