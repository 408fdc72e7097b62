/*
 * Stand-in for com.tencent.mapsdk.raster.model.BitmapDescriptor (Tencent raster map SDK, which
 * no registry serves): the picture of a marker.
 */
package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    public BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
