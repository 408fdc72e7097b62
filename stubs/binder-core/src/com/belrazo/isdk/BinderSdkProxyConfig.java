package com.belrazo.isdk;

/**
 * Stand-in for the collaboration core's proxy settings (native library mxisdkcore).
 */
public class BinderSdkProxyConfig {
    public String proxy;
    public int port;
    public String name;
    public String pass;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
    public boolean authentication;
}
