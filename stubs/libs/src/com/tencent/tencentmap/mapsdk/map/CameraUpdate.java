/*
 * Stand-in for com.tencent.tencentmap.mapsdk.map.CameraUpdate (Tencent raster map SDK, which no
 * registry serves): a move of the map's camera.
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
