/*
 * Serves a one-shot current-location request. Once the Google API client connects, it reads the
 * fused provider's last known location and wraps its coordinates in an MXPlace. It then builds a
 * static map image URL centred on that point with a red marker, and hands both to
 * StaticMapDownloadTask, which completes the caller's callback. A null last location, or a client
 * that reports itself disconnected, ends instead in callback.onError with code 0. The owner
 * supplies the API client, the Context and the shared location request.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.util.Log;

/**
 * Resolves the current location once connected and reports it with a static map image.
 */
final class CurrentLocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Supplies apiClient, context and LOCATION_REQUEST; all are read only inside onConnected.
     */
    final LocationServiceProviderImpl owner;
    /**
     * Each onConnected call reports to this callback once, either through onError below or through
     * onCompleted in StaticMapDownloadTask.
     */
    final Interactor.Callback callback;

    CurrentLocationConnectionCallbacks(LocationServiceProviderImpl owner, Interactor.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onConnectionSuspended(final int cause) {
    }

    @Override
    public void onConnected(@Nullable final Bundle bundle) {
        Log.d(LocationServiceProviderImpl.TAG, "onConnected");
        // Registers updates with a listener that ignores every fix; the coordinates used come only
        // from getLastLocation below.
        LocationServices.FusedLocationApi.requestLocationUpdates(this.owner.apiClient, LocationServiceProviderImpl.LOCATION_REQUEST, new LocationListener() {

            @Override
            public void onLocationChanged(final Location location) {
            }
        });
        if (this.owner.apiClient.isConnected()) {
            final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.owner.apiClient);
            if (lastLocation == null) {
                Log.e(LocationServiceProviderImpl.TAG, "mGoogleApiClient location is null");
                this.callback.onError(0, "Can not get current location.");
                return;
            }
            final MXPlace mxPlace = new MXPlace();
            mxPlace.setLatitude(lastLocation.getLatitude());
            mxPlace.setLongitude(lastLocation.getLongitude());
            // Stays empty if the package lookup throws, and is then passed to the download task as
            // is.
            String format = "";
            try {
                final ApplicationInfo applicationInfo = this.owner.context.getPackageManager().getApplicationInfo(this.owner.context.getPackageName(), PackageManager.GET_META_DATA);
                applicationInfo.metaData.getString("com.google.android.geo.API_KEY");
                // The percent sign goes in as an argument so String.format does not read it as a
                // format specifier. The same coordinates fill both center and the marker, at zoom
                // 12 and 600x400 pixels, the size the download task requests.
                format = String.format("https://maps.googleapis.com/maps/api/staticmap?center=%s,%s&markers=color:red%s%s,%s&zoom=12&size=600x400", mxPlace.getLatitude(), mxPlace.getLongitude(), "%7C", mxPlace.getLatitude(), mxPlace.getLongitude());
            }
            catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
            // The download runs off the main thread; the task sets the image path on mxPlace and
            // then calls callback.onCompleted.
            new StaticMapDownloadTask(this, mxPlace).execute(format);
            return;
        }
        Log.w(LocationServiceProviderImpl.TAG, "mGoogleApiClient is not connected");
        this.callback.onError(0, "Can not get current location.");
    }
}
