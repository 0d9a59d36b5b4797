/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.BaiduMap), which is not served by
 * any registry this build can reach. Only the members the app calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its overlays and its status (centre and zoom level 3-21). Every change
 * redraws the view.
 */
public class BaiduMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();
    /**
     * Beijing at zoom 12 until the app moves the map.
     */
    private LatLng center = new LatLng(39.914935, 116.403119);
    private float zoom = 12f;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(this, options);
        synchronized (overlays) {
            overlays.add(overlay);
        }
        view.postInvalidate();
        return overlay;
    }

    /**
     * Applies the new centre and/or zoom at once (the stand-in does not animate).
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (update.target != null) {
            center = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        view.postInvalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    void removeOverlay(Overlay overlay) {
        synchronized (overlays) {
            overlays.remove(overlay);
        }
        view.postInvalidate();
    }

    /**
     * The overlays in drawing order: by zIndex, then in the order they were added.
     */
    List<Overlay> overlaysInDrawingOrder() {
        List<Overlay> copy;
        synchronized (overlays) {
            copy = new ArrayList<Overlay>(overlays);
        }
        java.util.Collections.sort(copy, new java.util.Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.options.zIndex < b.options.zIndex ? -1 : (a.options.zIndex == b.options.zIndex ? 0 : 1);
            }
        });
        return copy;
    }

    LatLng getCenter() {
        return center;
    }

    float getZoom() {
        return zoom;
    }
}
