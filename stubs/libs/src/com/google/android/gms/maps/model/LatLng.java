/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (Google Maps for Android; the served
 * releases need AndroidX): a point in degrees.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
