package com.evrizo.engine.sdk.deviceactivation;

public enum DeviceType {
    MobileIpad,
    MobileIphone,
    MobileAndroid,
    MobileWindows,
    Softphone
}
