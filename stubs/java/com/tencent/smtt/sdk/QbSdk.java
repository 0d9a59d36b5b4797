/*
 * Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk.QbSdk), which is not served by any
 * registry this build can reach. Only the members the app calls. The X5 core is never downloaded
 * (that would reach Tencent's servers): initialisation reports that the system WebView is used.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
    private static boolean downloadWithoutWifi;
    private static boolean thirdAppDownloadAllowed = true;

    /**
     * Told when the X5 environment is ready.
     */
    public interface PreInitCallback {
        void onCoreInitFinished();

        /**
         * @param isX5 whether the X5 core is used (false: the system WebView)
         */
        void onViewInitFinished(boolean isX5);
    }

    /**
     * Prepares the browser environment and tells callback on the main thread: the core is ready
     * and the views use the system WebView (no X5 core is available).
     */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }

    public static void setDownloadWithoutWifi(boolean enabled) {
        downloadWithoutWifi = enabled;
    }

    public static void disAllowThirdAppDownload() {
        thirdAppDownloadAllowed = false;
    }
}
