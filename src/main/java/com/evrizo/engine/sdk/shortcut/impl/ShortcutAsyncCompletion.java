/*
 * Adapts the engine's single-shortcut listener callbacks to an SDK AsyncCompletion. On success it
 * passes a result wrapper that converts the engine value to an SDK Shortcut when read. Failure and
 * timeout both become an exception built from the result code, so the completion can tell them
 * apart only by that code.
 */
package com.evrizo.engine.sdk.shortcut.impl;

import com.evrizo.engine.ShortcutAsyncResult;
import com.evrizo.engine.ShortcutAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.shortcut.Shortcut;

public class ShortcutAsyncCompletion extends ShortcutAsyncResultListener {

    private AsyncCompletion<Shortcut> transaction;

    public ShortcutAsyncCompletion(AsyncCompletion<Shortcut> transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onSuccess(final ShortcutAsyncResult result) {
        this.transaction.onSuccess(createAsyncResult(result));
    }

    @Override
    public void onFailure(final ShortcutAsyncResult result) {
        this.transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    @Override
    public void onTimeout(final ShortcutAsyncResult result) {
        // A timeout is reported through onFailure, just like a failure.
        this.transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    /**
     * The wrapper keeps the engine result, and each getResult call unmarshals it again into a new
     * ShortcutImpl.
     */
    private AsyncResult<Shortcut> createAsyncResult(final ShortcutAsyncResult result) {
        return new AsyncResult<Shortcut>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public Shortcut getResult() {
                return ShortcutMarshaller.unmarshal(result.getValue());
            }
        };
    }
}
