/*
 * Receives each connectivity broadcast, marked active or inactive by the current network state.
 */
package com.evrizo.mobile.android;

import android.content.Intent;

public interface IntentListener {
    void onIntentActive(Intent intent);
    void onIntentInactive(Intent intent);
}
