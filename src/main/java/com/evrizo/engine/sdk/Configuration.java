package com.evrizo.engine.sdk;

import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

public interface Configuration {

    void setServerUrl(String value);

    String getServerUrl();

    void setApplicationName(String value);

    String getApplicationName();

    void setVendorName(String value);

    String getVendorName();

    DeviceActivationInfo getDeviceActivationInfo();

    void setDeviceActivationInfo(DeviceActivationInfo value);

    boolean hasDeviceActivationInfo();

    String getUserAgentHeader();

    void setUserAgentHeader(String value);

    String getCertificateStorePath();

    void setCertificateStorePath(String value);

    boolean getValidateCertificates();

    void setValidateCertificates(boolean value);

    int getIncomingCallsLimit();

    void setIncomingCallsLimit(int value);

    void setUsername(String value);

    String getUsername();

    void setPassword(String value);

    String getPassword();

    void setPushNotificationUri(String projectId, String senderId);

    String getPushNotificationUri();

    void setAuthenticationToken(String value);

    String getSipInstanceId();
}
