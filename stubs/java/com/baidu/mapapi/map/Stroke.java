/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.Stroke), which is not served by any
 * registry this build can reach. Only the members the app calls.
 */
package com.baidu.mapapi.map;

/**
 * The outline of a shape overlay: width in pixels and ARGB colour.
 */
public final class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width;
        this.color = color;
    }
}
