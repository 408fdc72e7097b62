package com.evrizo.engine.sdk;

/**
 * The tones that the engine plays for calls: which sound for which event, and whether the phone
 * vibrates on an incoming call.
 */
public interface AlertToneHandler {

    void setEnable(boolean enable);

    void setDefaultAlertTonesEnabled(boolean enableDefaultAlertTones);

    boolean isDefaultAlertTonesEnabled();

    void setVibrationForInboundCallsEnabled(boolean enableVibrationForInboundCalls);

    boolean isVibrationForInboundCallsEnabled();

    void setOutboundCallAlertToneResourceId(int resourceId);

    void setInboundCallAlertToneResourceId(int resourceId);

    void setEndedCallAlertToneResourceId(int resourceId);

    void setFailedCallAlertToneResourceId(int resourceId);

    void setOutboundBusyCallAlertToneResourceId(int resourceId);

    void muteInboudCallAlertTone();
}
