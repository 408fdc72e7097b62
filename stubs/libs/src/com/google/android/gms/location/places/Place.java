/*
 * Stand-in for com.google.android.gms.location.places.Place (Google Places for Android, which no
 * registry serves): a place's name, address and position.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
