package com.belrazo.isdk;

/**
 * Stand-in for the collaboration core's start-up settings (native library mxisdkcore).
 */
public class BinderSdkConfig {
    public String appName;
    public String cachePath;
    public String domainUrl;
    public String domainWss;
    public boolean isCrossDCEnable;
    public String domainResourceURL_CN;
    public String domainResourceURL_US;
    public String domainEmail;
    public boolean isLongConnectionPushNotificationOff;
    public String nativeLibraryDir;
    public BinderSdkCertConfig certConfig;
    public boolean hasProxy;
    public BinderSdkProxyConfig proxyConfig;
    /** A client that only receives notifications keeps no subscription data. */
    public boolean isSubscriptionDataOff;
}
