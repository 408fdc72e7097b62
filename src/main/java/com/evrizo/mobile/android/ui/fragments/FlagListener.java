package com.evrizo.mobile.android.ui.fragments;

/**
 * Told when a yes/no state changes, e.g. the availability of the selected presence activity.
 */
public interface FlagListener {
    void onFlagChanged(boolean flag);
}
