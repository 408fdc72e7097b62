/*
 * Carries device-activation requests from the SDK to the engine's device-activation service, each
 * wrapped as an AsyncTransaction. Requesting a code yields no value and uses a
 * VoidAsyncCompletion. Activating with a code or with a password yields a DeviceActivationInfo
 * through a DeviceActivationAsyncCompletion. In every method DeviceTypeMarshaller converts the
 * DeviceType before it reaches the engine, while the server, uid and instance id pass through
 * unchanged.
 */
package com.evrizo.engine.sdk.deviceactivation.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.async.impl.VoidAsyncCompletion;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationService;
import com.evrizo.engine.sdk.deviceactivation.DeviceType;

public final class DeviceActivationServiceImpl implements DeviceActivationService {
    /**
     * Engine service that performs the requests; assigned only by the constructor.
     */
    private com.evrizo.engine.DeviceActivationService service;

    public DeviceActivationServiceImpl(com.evrizo.engine.DeviceActivationService service) {
        this.service = service;
    }

    @Override
    public AsyncTransaction<Void> requestActivationCode(final String server,
                                                        final String uid,
                                                        final String instanceId,
                                                        final DeviceType deviceType,
                                                        AsyncCompletion<Void> completion) {
        // The transaction is created first and the listener wraps it, so engine callbacks flow
        // back into the caller's completion.
        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<>(completion);
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        // The engine call runs inside the transaction's execute, and its return value goes back as
        // an Object for the transaction to handle.
        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                // The device type is marshalled at call time; the other identifiers go to the
                // engine exactly as given.
                return service.requestActivationCode(server, uid, instanceId,
                        DeviceTypeMarshaller.marshal(deviceType), listener);
            }
        });
    }

    @Override
    public AsyncTransaction<DeviceActivationInfo> activateDeviceWithActivationCode(final String server,
                                                                                   final String uid,
                                                                                   final String instanceId,
                                                                                   final DeviceType deviceType,
                                                                                   final String activationCode,
                                                                                   AsyncCompletion<DeviceActivationInfo> completion) {

        // Activation returns data, so this path needs DeviceActivationAsyncCompletion to turn the
        // engine's value into a DeviceActivationInfo.
        DefaultAsyncTransaction<DeviceActivationInfo> transaction = new DefaultAsyncTransaction<>(completion);
        final DeviceActivationAsyncCompletion listener = new DeviceActivationAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<DeviceActivationInfo>() {
            @Override
            public Object execute() {
                // Takes the same four identifying arguments as requestActivationCode, followed by
                // the activation code and the listener.
                return service.activateDeviceWithActivationCode(server, uid, instanceId,
                        DeviceTypeMarshaller.marshal(deviceType), activationCode, listener);
            }
        });
    }

    @Override
    public AsyncTransaction<DeviceActivationInfo> activateDeviceWithPassword(final String server,
                                                                             final String uid,
                                                                             final String instanceId,
                                                                             final DeviceType deviceType,
                                                                             final String password,
                                                                             AsyncCompletion<DeviceActivationInfo> completion) {

        // Identical to activation by code, except that a password takes the code's place in the
        // engine call.
        DefaultAsyncTransaction<DeviceActivationInfo> transaction = new DefaultAsyncTransaction<>(completion);
        final DeviceActivationAsyncCompletion listener = new DeviceActivationAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<DeviceActivationInfo>() {
            @Override
            public Object execute() {
                return service.activateDeviceWithPassword(server, uid, instanceId,
                        DeviceTypeMarshaller.marshal(deviceType), password, listener);
            }
        });
    }
}
