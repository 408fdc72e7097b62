/*
 * Turns the engine's phone-label callbacks into calls on the SDK completion. A success carries a
 * result whose value is unmarshalled into a list of PhoneLabel. A failure or a timeout becomes an
 * exception derived from the engine's result code, and that same completion receives every
 * outcome.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.PhoneLabelsAsyncResult;
import com.evrizo.engine.PhoneLabelsAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.contact.PhoneLabel;

import java.util.List;

public final class PhoneLabelsAsyncCompletion extends PhoneLabelsAsyncResultListener {
    /**
     * Completion that receives every outcome; assigned only in the constructor.
     */
    private AsyncCompletion<List<PhoneLabel>> transaction;

    public PhoneLabelsAsyncCompletion(AsyncCompletion<List<PhoneLabel>> transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onSuccess(final PhoneLabelsAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    @Override
    public void onFailure(final PhoneLabelsAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    @Override
    public void onTimeout(final PhoneLabelsAsyncResult result) {
        // Timeouts share the failure path; only the result code behind the exception distinguishes
        // them.
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    private AsyncResult<List<PhoneLabel>> createAsyncResult(final PhoneLabelsAsyncResult result) {
        return new AsyncResult<List<PhoneLabel>>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public List<PhoneLabel> getResult() {
                // The marshaller rebuilds the list from the raw value on every getResult call
                // rather than storing it.
                return PhoneLabelsMarshaller.unmarshal(result.getValue());
            }
        };
    }
}
