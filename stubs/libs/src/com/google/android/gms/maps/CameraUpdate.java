/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps; the served releases need
 * AndroidX): a move of the camera to a point, with a zoom when one is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
