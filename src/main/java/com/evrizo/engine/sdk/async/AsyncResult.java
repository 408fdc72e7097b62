package com.evrizo.engine.sdk.async;

public interface AsyncResult<T> {

    int getResultCode();

    T getResult();
}
