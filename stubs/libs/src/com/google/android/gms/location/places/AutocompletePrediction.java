/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePrediction (Google Places for
 * Android, which no registry serves): a place that typed text may mean.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    CharSequence getFullText(CharacterStyle matchStyle);
}
