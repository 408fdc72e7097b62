package com.evrizo.engine.sdk.async;

import java.util.concurrent.Future;

/**
 * A running request to the engine. Its result can be waited for, or a callback added.
 */
public interface AsyncTransaction<T> extends Future<AsyncResult<T>> {

    interface FutureCallback<V> {
        void onSuccess(V result);

        void onFailure(Throwable t);
    }

    void addListener(FutureCallback<AsyncResult<T>> callback);
}
