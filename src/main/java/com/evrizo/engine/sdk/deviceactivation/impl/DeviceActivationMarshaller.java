package com.evrizo.engine.sdk.deviceactivation.impl;

import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

public final class DeviceActivationMarshaller {

    private DeviceActivationMarshaller() {
    }

    public static DeviceActivationInfo unmarshal(com.evrizo.engine.DeviceActivationInfo info) {
        return new DeviceActivationInfo(info.getUserId(), info.getDomain(), info.getTicket(), info.getBaseUrl());
    }
}
