package com.evrizo.mobile.android;

/**
 * Simple base class for call back that does not accept object parameter
 */
public abstract class VoidCallback implements ResultCallback2<Void>{

    /**
     * Adds an onError that ignores the throwable by default.
     */
    public void onError(Throwable t) {

    }
}
