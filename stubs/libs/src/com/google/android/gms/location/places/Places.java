/*
 * Stand-in for com.google.android.gms.location.places.Places (Google Places for Android, which
 * no registry serves): the Places APIs to add to a GoogleApiClient, and the place lookups.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class Places {
    private static final Api.ClientKey<LocalPlacesClient> CLIENT_KEY = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder<LocalPlacesClient, Api.ApiOptions.NoOptions> BUILDER =
            new Api.AbstractClientBuilder<LocalPlacesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalPlacesClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                     Api.ApiOptions.NoOptions options,
                                                     GoogleApiClient.ConnectionCallbacks callbacks,
                                                     GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocalPlacesClient();
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API", BUILDER, CLIENT_KEY);
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = new Api<>("Places.PLACE_DETECTION_API", BUILDER, CLIENT_KEY);
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
