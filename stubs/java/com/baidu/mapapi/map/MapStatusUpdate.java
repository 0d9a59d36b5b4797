/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.MapStatusUpdate), which is not
 * served by any registry this build can reach. Only the members the app calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A change of the map's status: a new centre and/or zoom level (null/NaN = unchanged).
 */
public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
