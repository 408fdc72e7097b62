package com.evrizo.mobile.android.presence;

/**
 * Results of ContactPresenceManager's updates (onSuccess, onFailure) and refreshes (onRefreshed,
 * onRefreshFailed); a caller implements the pair of the call it makes.
 */
public interface ContactCallback {
    default void onSuccess() {
    }

    default void onFailure() {
    }

    default void onRefreshed() {
    }

    default void onRefreshFailed() {
    }
}
