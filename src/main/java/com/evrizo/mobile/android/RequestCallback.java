/*
 * Receives a request's outcome: success, cancellation, or an error with a code and cause.
 */
package com.evrizo.mobile.android;

public interface RequestCallback {
    void onSuccess();

    void onCancel();

    void onError(int code, Throwable e);

}
