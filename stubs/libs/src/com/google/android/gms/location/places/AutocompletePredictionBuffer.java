/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer (Google Places
 * for Android, which no registry serves): the completions of one answer.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer extends PlacesBuffer<AutocompletePrediction> {

    public AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        super(status, predictions);
    }
}
