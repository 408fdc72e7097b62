package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Supplies place suggestions from the Google Places API for the autocomplete field.
 */
public class PlaceAutocompleteAdapter extends AbsPlaceAutocompleteAdapter implements Filterable {

    private static final String TAG = AbsPlaceAutocompleteAdapter.class.getSimpleName();
    private GoogleApiClient apiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter filter;

    /**
     * bounds and filter are sent with every query; setBounds changes the bounds used by later
     * queries.
     */
    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient apiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    /**
     * Sets the bounds for all subsequent queries.
     */
    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    @Override
    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence query) {
        if (apiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + query);
            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.

            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(apiClient, query.toString(), bounds, filter);

            // Blocks for up to 60 seconds waiting for the query to complete.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                // The prediction buffer is released on both return paths after the await.
                autocompletePredictions.release();
                return null;
            }

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Copy the results into a list that can be kept after the buffer is released.
            Iterator<AutocompletePrediction> iter = autocompletePredictions.iterator();
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iter.hasNext()) {
                AutocompletePrediction prediction = iter.next();
                PlaceAutocomplete p = new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null));
                resultList.add(p);
            }
            // Release the buffer now that all data has been copied.
            autocompletePredictions.release();
            return resultList;
        }
        Log.e(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }
}
