/*
 * Plain value holder for what a completed device activation returns;
 * DeviceActivationAsyncCompletion gets one from DeviceActivationMarshaller. All four strings are
 * set only in the constructor, and there are no setters, so they cannot be reassigned afterwards.
 */
package com.evrizo.engine.sdk.deviceactivation;

public class DeviceActivationInfo {
    private String userId;
    private String domain;
    private String ticket;
    private String baseUrl;


    public DeviceActivationInfo(String userId, String domain, String ticket, String baseUrl) {
        this.userId = userId;
        this.domain = domain;
        this.ticket = ticket;
        this.baseUrl = baseUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getDomain() {
        return domain;
    }

    public String getTicket() {
        return ticket;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
