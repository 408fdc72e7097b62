package com.evrizo.engine.sdk.async;

/**
 * Told once when a request ends: its result, or the exception that the result code stands for.
 */
public interface AsyncCompletion<T> extends AsyncTransaction.FutureCallback<AsyncResult<T>> {
}
