/*
 * Stand-in for com.tencent.lbssearch.object.Location (Tencent place search client, which no
 * registry serves): a point in degrees.
 */
package com.tencent.lbssearch.object;

public class Location {
    public float lat;
    public float lng;

    public Location lat(float lat) {
        this.lat = lat;
        return this;
    }

    public Location lng(float lng) {
        this.lng = lng;
        return this;
    }
}
