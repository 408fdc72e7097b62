/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps; the
 * served releases need AndroidX): pictures from the app's resources, once MapsInitializer has
 * been given a context.
 */
package com.google.android.gms.maps.model;

import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        if (MapsInitializer.getContext() == null) {
            throw new IllegalStateException("MapsInitializer.initialize has not been called");
        }
        return new BitmapDescriptor(BitmapFactory.decodeResource(MapsInitializer.getContext().getResources(), resourceId));
    }
}
