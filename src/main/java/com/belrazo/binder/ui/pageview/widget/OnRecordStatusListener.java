package com.belrazo.binder.ui.pageview.widget;


/**
 * Told when recording starts, pauses and stops.
 */
public interface OnRecordStatusListener {
    void onRecordTimeTick(int totalTime);
}
