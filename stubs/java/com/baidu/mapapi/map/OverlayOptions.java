/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.OverlayOptions), which is not
 * served by any registry this build can reach. Only what the app's calls need.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * What BaiduMap.addOverlay takes: the description of a marker or a shape.
 */
public abstract class OverlayOptions {
    int zIndex;

    /**
     * Draws the overlay onto the map view's canvas; now is the drawing time in ms (for animated
     * markers). Returns the delay in ms after which the overlay wants to be drawn again, or -1.
     */
    abstract long draw(Canvas canvas, MapView.Projection projection, long now);
}
