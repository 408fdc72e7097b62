/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps; the served releases
 * need AndroidX).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
