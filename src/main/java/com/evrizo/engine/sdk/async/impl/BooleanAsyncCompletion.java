/*
 * Adapts an engine boolean result listener to an SDK AsyncCompletion<Boolean>. Success wraps the
 * engine result in an AsyncResult view, while failure and timeout both turn its result code into
 * an exception through AsyncExceptionFactory.
 */
package com.evrizo.engine.sdk.async.impl;

import com.evrizo.engine.BooleanAsyncResult;
import com.evrizo.engine.BooleanAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;

/**
 * Bridging class for boolean asynchronous transactions to
 * the SDK structure.
 */
public final class BooleanAsyncCompletion extends BooleanAsyncResultListener {

    private AsyncCompletion<Boolean> transaction;

    public BooleanAsyncCompletion(AsyncCompletion<Boolean> transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onSuccess(final BooleanAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    @Override
    public void onFailure(final BooleanAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    /**
     * A timeout is delivered as a failure, and the exception follows the code, so only code 408
     * yields TimeoutException here.
     */
    @Override
    public void onTimeout(final BooleanAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    /**
     * The view reads through to the engine result on every call instead of copying its code and
     * value.
     */
    private AsyncResult<Boolean> createAsyncResult(final BooleanAsyncResult result) {
        return new AsyncResult<Boolean>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public Boolean getResult() {
                return result.getValue();
            }
        };
    }
}
