/*
 * Generic single-method callback that hands back one result of type T.
 */
package com.evrizo.mobile.android;

public interface ResultCallback2<T> {
    public void onResult(T result);
}
