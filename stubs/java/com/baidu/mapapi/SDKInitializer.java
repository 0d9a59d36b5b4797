/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi), which is not served by any
 * registry this build can reach. Only the members the app calls. The stand-in draws the map's
 * overlays on a plain canvas and never contacts Baidu's servers (no tiles, no key check).
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Initialises the map SDK: keeps the application context, which the map uses to read resources
 * (BitmapDescriptorFactory.fromResource).
 */
public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context given to initialize, or null before it was called. Used by the stand-in only.
     */
    public static Context getContext() {
        return appContext;
    }
}
