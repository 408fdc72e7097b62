/*
 * Adapts the engine's conference listener callbacks to an SDK AsyncCompletion for a Conference.
 * Success passes a lazily converted result to the completion's onSuccess. Failure and timeout both
 * go to onFailure with an exception built from the engine's result code.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.ConferenceAsyncResult;
import com.evrizo.engine.ConferenceAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.conference.Conference;

/**
 * Completion class for asynchronous conference results.
 */
public class ConferenceAsyncCompletion extends ConferenceAsyncResultListener{

	/**
	 * Receives exactly one outcome per engine callback; it is set once in the constructor.
	 */
	private AsyncCompletion<Conference> transaction;
	
	public ConferenceAsyncCompletion(AsyncCompletion<Conference> transaction) {
		this.transaction = transaction;
	}
	
	@Override
	public void onSuccess(ConferenceAsyncResult result) {
		transaction.onSuccess(createAsyncResult(result));
	}

	@Override
	public void onFailure(ConferenceAsyncResult result) {
		transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
	}

	@Override
	public void onTimeout(ConferenceAsyncResult result) {
		// A timeout is reported as a plain failure, so the caller cannot tell it from onFailure
		// except through the exception built from the result code.
		transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
	}

	private AsyncResult<Conference> createAsyncResult(final ConferenceAsyncResult result){
		return new AsyncResult<Conference>() {
			
			@Override
			public int getResultCode() {
				return result.getResultCode();
			}
			
			@Override
			public Conference getResult() {
				// Conversion happens on every call rather than once, so each getResult call
				// returns a new ConferenceImpl built from the same engine value.
				return ConferenceMarshaller.unmarshal(result.getValue());
			}
		};
		
	}
}
