/*
 * Stand-in for com.tencent.mapsdk.raster.model.LatLng (the Tencent raster map SDK, which no
 * registry serves): a point in degrees.
 */
package com.tencent.mapsdk.raster.model;

public class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
