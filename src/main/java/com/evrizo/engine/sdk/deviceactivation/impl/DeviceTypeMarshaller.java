package com.evrizo.engine.sdk.deviceactivation.impl;

import com.evrizo.engine.sdk.deviceactivation.DeviceType;

public final class DeviceTypeMarshaller {

    private DeviceTypeMarshaller() {
    }

    public static com.evrizo.engine.DeviceType marshal(DeviceType deviceType) {
        return com.evrizo.engine.DeviceType.valueOf("DeviceType" + deviceType.name());
    }
}
