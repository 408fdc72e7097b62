/*
 * Exposes the engine configuration through the SDK Configuration interface and forwards each
 * setter and getter to the wrapped engine object. Device activation info is copied field by field
 * between the SDK and engine types in both directions. The push URI is written in a combined form
 * and read back with its prefix removed.
 */
package com.evrizo.engine.sdk.impl;

import android.text.TextUtils;

import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

public class ConfigurationImpl implements Configuration {

    /**
     * Every method reads or writes this object, and the class keeps no other state.
     */
    private com.evrizo.engine.Configuration conf;

    public ConfigurationImpl(com.evrizo.engine.Configuration conf) {
        this.conf = conf;
    }

    @Override
    public void setServerUrl(String value) {
        this.conf.setServerUrl(value);
    }

    @Override
    public void setApplicationName(String value) {
        this.conf.setApplicationName(value);
    }

    @Override
    public void setVendorName(String value) {
        this.conf.setVendorName(value);
    }

    @Override
    public String getServerUrl() {
        return this.conf.getServerUrl();
    }

    @Override
    public DeviceActivationInfo getDeviceActivationInfo() {
       // Each read builds a new SDK object from the engine's user id, domain, ticket and base URL,
       // passed to the constructor in that order.
       com.evrizo.engine.DeviceActivationInfo deviceActivationInfo = this.conf.getDeviceActivationInfo();
       return new DeviceActivationInfo(deviceActivationInfo.getUserId(),deviceActivationInfo.getDomain(),deviceActivationInfo.getTicket(),deviceActivationInfo.getBaseUrl());
    }

    @Override
    public void setDeviceActivationInfo(DeviceActivationInfo value) {
        // A fresh engine object is filled and set, so all four fields are replaced together.
        com.evrizo.engine.DeviceActivationInfo info = new com.evrizo.engine.DeviceActivationInfo();
        info.setUserId(value.getUserId());
        info.setDomain(value.getDomain());
        info.setTicket(value.getTicket());
        info.setBaseUrl(value.getBaseUrl());
        this.conf.setDeviceActivationInfo(info);
    }

    @Override
    public String getApplicationName() {
        return this.conf.getApplicationName();
    }

    @Override
    public String getVendorName() {
        return this.conf.getVendorName();
    }

    @Override
    public String getUserAgentHeader() {
        return this.conf.getUserAgentHeader();
    }

    @Override
    public String getCertificateStorePath() {
        return this.conf.getCertificateStorePath();
    }

    @Override
    public boolean getValidateCertificates() {
        return this.conf.getValidateCertificates();
    }

    @Override
    public int getIncomingCallsLimit() {
        return this.conf.getIncomingCallsLimit();
    }

    @Override
    public void setUserAgentHeader(String value) {
        this.conf.setUserAgentHeader(value);
    }

    @Override
    public void setCertificateStorePath(String value) {
        this.conf.setCertificateStorePath(value);
    }

    @Override
    public void setValidateCertificates(boolean value) {
        this.conf.setValidateCertificates(value);
    }

    @Override
    public void setIncomingCallsLimit(int value) {
        this.conf.setIncomingCallsLimit(value);
    }

    @Override
    public void setUsername(String value) {
        this.conf.setUsername(value);
    }

    @Override
    public void setPassword(String value) {
        this.conf.setPassword(value);
    }

    @Override
    public void setPushNotificationUri(String projectId,String senderId) {
        // Stored as "fcm:", then the project id, a slash and the sender id; for example, project
        // "demo" and sender "42" give fcm:demo/42.
        this.conf.setPushNotificationUri("fcm:"+projectId+"/"+senderId);
    }

    @Override
    public String getUsername() {
        return this.conf.getUsername();
    }

    @Override
    public String getPassword() {
        return this.conf.getPassword();
    }

    @Override
    public boolean hasDeviceActivationInfo() {
        return this.conf.hasDeviceActivationInfo();
    }

    @Override
    public String getPushNotificationUri() {
        String pushNotificationUri= this.conf.getPushNotificationUri();
        if (!TextUtils.isEmpty(pushNotificationUri)){
            // Returns the text after the first slash, so fcm:demo/42 gives 42. If there is no
            // slash, indexOf gives -1 and the whole string is returned.
            return pushNotificationUri.substring(pushNotificationUri.indexOf("/")+1);
        }
        // A stored value that is null or empty is reported as null.
        return null;
    }

    @Override
    public void setAuthenticationToken(String value) {
        this.conf.setAuthenticationToken(value);
    }

    @Override
    public String getSipInstanceId() {
        return this.conf.getSipInstanceId();
    }
}
