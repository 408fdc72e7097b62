package com.belrazo.sdk.common;

import android.view.View;

/**
 * Called when the user acts on an item of the SDK's screens.
 */
public interface ActionListener<T> {
    void onAction(View view, T data);
}
