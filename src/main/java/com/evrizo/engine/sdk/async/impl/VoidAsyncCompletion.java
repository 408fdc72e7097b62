/*
 * Adapts a value-less engine transaction listener to an SDK AsyncCompletion<Void>. Success passes
 * an AsyncResult exposing only the result code, and failure and timeout both become exceptions
 * built from that code by AsyncExceptionFactory.
 */
package com.evrizo.engine.sdk.async.impl;

import com.evrizo.engine.AsyncTransaction;
import com.evrizo.engine.AsyncTransactionListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;

/**
 * Bridging class for void asynchronous transactions to
 * the SDK structure.
 */
public final class VoidAsyncCompletion extends AsyncTransactionListener {

    private AsyncCompletion<Void> transaction;

    public VoidAsyncCompletion(AsyncCompletion<Void> transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onSuccess(final AsyncTransaction transaction) {
        // The parameter shadows the field of the same name, so this.transaction is needed to reach
        // the SDK completion.
        this.transaction.onSuccess(createAsyncResult(transaction));
    }

    @Override
    public void onFailure(final AsyncTransaction transaction) {
        this.transaction.onFailure(AsyncExceptionFactory.fromResultCode(transaction.getResultCode()));
    }

    @Override
    public void onTimeout(final AsyncTransaction transaction) {
        // Timeouts take the failure path; the exception still follows the code, so 408 gives
        // TimeoutException.
        this.transaction.onFailure(AsyncExceptionFactory.fromResultCode(transaction.getResultCode()));
    }

    private AsyncResult<Void> createAsyncResult(final AsyncTransaction result) {
        return new AsyncResult<Void>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public Void getResult() {
                // A void transaction carries no value, so this is always null.
                return null;
            }
        };
    }
}
