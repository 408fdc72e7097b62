/*
 * Stand-in for com.google.android.gms.location.places.GeoDataApi (Google Places for Android,
 * which no registry serves, reaching a web service that is not reachable here). No place data
 * is held: a place looked up by id is not found, and typed text completes to nothing.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public class GeoDataApi {

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return new ReadyResult<>(new PlaceBuffer(new Status(CommonStatusCodes.ERROR, "place not found"),
                Collections.<Place>emptyList()));
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                 LatLngBounds bounds, AutocompleteFilter filter) {
        return new ReadyResult<>(new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS),
                Collections.<AutocompletePrediction>emptyList()));
    }
}
