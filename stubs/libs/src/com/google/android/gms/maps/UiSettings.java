/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Maps; the served releases need
 * AndroidX): which gestures and buttons the map offers.
 */
package com.google.android.gms.maps;

public class UiSettings {
    boolean gesturesEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean myLocationButtonEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
