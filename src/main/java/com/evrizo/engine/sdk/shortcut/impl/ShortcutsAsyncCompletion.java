/*
 * Adapts the engine's shortcut-list listener callbacks to an SDK AsyncCompletion of a list. On
 * success it passes a wrapper that converts the engine collection through ShortcutMarshaller when
 * read. Failure and timeout both become an exception built from the result code.
 */
package com.evrizo.engine.sdk.shortcut.impl;

import com.evrizo.engine.ShortcutsAsyncResult;
import com.evrizo.engine.ShortcutsAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.shortcut.Shortcut;

import java.util.List;

public class ShortcutsAsyncCompletion extends ShortcutsAsyncResultListener {

    private AsyncCompletion<List<Shortcut>> transaction;

    public ShortcutsAsyncCompletion(AsyncCompletion<List<Shortcut>> transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onSuccess(final ShortcutsAsyncResult result) {
        this.transaction.onSuccess(createAsyncResult(result));
    }

    @Override
    public void onFailure(final ShortcutsAsyncResult result) {
        this.transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    @Override
    public void onTimeout(final ShortcutsAsyncResult result) {
        // A timeout is reported through onFailure, just like a failure.
        this.transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    /**
     * Each getResult call unmarshals the whole engine collection again, returning a new ArrayList
     * of new ShortcutImpl objects, so callers should keep the list rather than read it repeatedly.
     */
    private AsyncResult<List<Shortcut>> createAsyncResult(final ShortcutsAsyncResult result) {
            return new AsyncResult<List<Shortcut>>() {
                @Override
                public int getResultCode() {
                    return result.getResultCode();
                }

                @Override
                public List<Shortcut> getResult() {
                    return ShortcutMarshaller.unmarshal(result.getValue());
                }
            };
    }
}
