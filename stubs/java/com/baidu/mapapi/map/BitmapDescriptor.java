/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.BitmapDescriptor), which is not
 * served by any registry this build can reach. Only the members the app calls.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * An image a marker draws.
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
