// Stands in for the native transport library's edge server entry (com.belrazo.mxtp): plain fields.
package com.belrazo.mxtp;

public class EdgeServerInfo {
    public String avaiabilityZone;
    public String serverAddr;
    public int udpPort;
    public int tcpPort;
}
