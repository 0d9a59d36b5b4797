/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.Overlay), which is not served by
 * any registry this build can reach. Only the members the app calls.
 */
package com.baidu.mapapi.map;

/**
 * An overlay shown on a map, as BaiduMap.addOverlay returned it.
 */
public class Overlay {
    final OverlayOptions options;
    private BaiduMap map;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    /**
     * Takes the overlay off its map; doing it again does nothing.
     */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
