package com.belrazo.sdk.common;

/**
 * The result of an SDK call: the value, or an error code and message.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String errorMsg);
}
