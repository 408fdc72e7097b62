/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter (Google Places for
 * Android, which no registry serves): which kinds of place a completion may be.
 */
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    private final int typeFilter;

    public AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }
}
