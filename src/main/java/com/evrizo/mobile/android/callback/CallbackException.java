package com.evrizo.mobile.android.callback;

/**
 * The phone server refused or could not set up a callback call.
 */
public class CallbackException extends Exception {

    private final int statusCode;

    public CallbackException(int statusCode) {
        super("Callback failed with status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
