package com.belrazo.binder.sdk;

/**
 * Told when the user swipes a chat screen sideways.
 */
public interface OnSwipeActionListener {
    void onSwipe(int direction);
}
