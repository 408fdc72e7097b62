/*
 * Stand-in for com.tencent.mapsdk.raster.model.Marker (Tencent raster map SDK, which no registry
 * serves): a marker on the map, whose info window shows its title and snippet.
 */
package com.tencent.mapsdk.raster.model;

public class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void showInfoWindow() {
        infoWindowShown = options.title != null || options.snippet != null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
