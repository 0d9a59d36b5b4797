/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.model.LatLng), which is not served by
 * any registry this build can reach. Only the members the app calls.
 */
package com.baidu.mapapi.model;

/**
 * A geographic point, latitude and longitude in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
