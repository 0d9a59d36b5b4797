/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.UiSettings), which is not served by
 * any registry this build can reach. Only the members the app calls.
 */
package com.baidu.mapapi.map;

/**
 * The map's gesture switches. The stand-in map has no tilt or rotation, so these only record
 * what the app asked for.
 */
public class UiSettings {
    private boolean overlookingGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    boolean isOverlookingGesturesEnabled() {
        return overlookingGesturesEnabled;
    }

    boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }
}
