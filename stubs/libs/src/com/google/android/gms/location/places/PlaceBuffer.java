/*
 * Stand-in for com.google.android.gms.location.places.PlaceBuffer (Google Places for Android,
 * which no registry serves): the places of one answer.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer extends PlacesBuffer<Place> {

    public PlaceBuffer(Status status, List<Place> places) {
        super(status, places);
    }
}
