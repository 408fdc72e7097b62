/*
 * Stand-in for com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory (Tencent raster map SDK,
 * which no registry serves).
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.CameraPosition;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
