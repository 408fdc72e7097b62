/*
 * Adapts engine callbacks for a conference-list request onto an SDK AsyncCompletion. Success is
 * wrapped in an AsyncResult view, while failure and timeout both become an exception built from
 * the result code.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.ConferencesAsyncResult;
import com.evrizo.engine.ConferencesAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.conference.Conference;

import java.util.List;

public class ConferencesAsyncCompletion extends ConferencesAsyncResultListener {

    /**
     * Completion that receives every callback; in ConferenceServiceImpl it is the request's
     * transaction.
     */
    private AsyncCompletion<List<Conference>> transaction;

    public ConferencesAsyncCompletion(AsyncCompletion<List<Conference>> transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onSuccess(ConferencesAsyncResult concreteResult) {
        transaction.onSuccess(createAsyncResult(concreteResult));
    }

    @Override
    public void onFailure(ConferencesAsyncResult concreteResult) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(concreteResult.getResultCode()));
    }

    /**
     * A timeout is reported through onFailure like any failure, so callers can tell them apart
     * only by the exception built from the code.
     */
    @Override
    public void onTimeout(ConferencesAsyncResult concreteResult) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(concreteResult.getResultCode()));
    }

    /**
     * The engine result is read lazily: unmarshalling runs on each getResult call, not when
     * onSuccess fires.
     */
    private AsyncResult<List<Conference>> createAsyncResult(final ConferencesAsyncResult result) {
        return new AsyncResult<List<Conference>>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public List<Conference> getResult() {
                return ConferenceMarshaller.unmarshal(result.getValue());
            }
        };
    }
}
