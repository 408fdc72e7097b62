// Stands in for the native transport library's proxy settings (com.belrazo.mxtp): plain fields.
package com.belrazo.mxtp;

public class NetworkProxy {
    public String proxy;
    public int port;
    public boolean authorization;
    public String name;
    public String pass;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
}
