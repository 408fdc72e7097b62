/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps; the served
 * releases need AndroidX): a marker's picture.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
