/*
 * Adapts the engine's device-activation callbacks to the SDK's completion. On success the reply
 * becomes an AsyncResult whose value is unmarshalled into a DeviceActivationInfo. On failure or
 * timeout the completion gets an exception built from the result code. Both activation methods of
 * DeviceActivationServiceImpl attach one of these to their transaction.
 */
package com.evrizo.engine.sdk.deviceactivation.impl;

import com.evrizo.engine.DeviceActivationAsyncResult;
import com.evrizo.engine.DeviceActivationAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

public final class DeviceActivationAsyncCompletion extends DeviceActivationAsyncResultListener {
    /**
     * Receives every callback outcome; assigned only in the constructor.
     */
    private AsyncCompletion<DeviceActivationInfo> transaction;

    public DeviceActivationAsyncCompletion(AsyncCompletion<DeviceActivationInfo> transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onSuccess(final DeviceActivationAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    @Override
    public void onFailure(final DeviceActivationAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    @Override
    public void onTimeout(final DeviceActivationAsyncResult result) {
        // A timeout reuses the failure route, so it reaches the caller as an exception just like
        // any other failure.
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    private AsyncResult<DeviceActivationInfo> createAsyncResult(final DeviceActivationAsyncResult result) {
        return new AsyncResult<DeviceActivationInfo>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public DeviceActivationInfo getResult() {
                // Unmarshalled anew on each getResult call; the result object keeps only the
                // reference to the engine's result.
                return DeviceActivationMarshaller.unmarshal(result.getValue());
            }
        };
    }
}
