package com.evrizo.engine.sdk.deviceactivation;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

public interface DeviceActivationService {

    AsyncTransaction<Void> requestActivationCode(String server, String uid, String instanceId, DeviceType deviceType, AsyncCompletion<Void> completion);

    AsyncTransaction<DeviceActivationInfo> activateDeviceWithActivationCode(String server, String uid, String instanceId, DeviceType deviceType, String activationCode, AsyncCompletion<DeviceActivationInfo> completion);

    AsyncTransaction<DeviceActivationInfo> activateDeviceWithPassword(String server, String uid, String instanceId, DeviceType deviceType, String password, AsyncCompletion<DeviceActivationInfo> completion);
}
