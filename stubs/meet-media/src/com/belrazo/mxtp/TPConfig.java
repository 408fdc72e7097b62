// Stands in for the native transport library's conference address (com.belrazo.mxtp): plain fields.
package com.belrazo.mxtp;

import java.util.ArrayList;
import java.util.List;

public class TPConfig {
    public String meetId;
    public String token;
    public String serverAddr;
    public String serverUrl;
    public String rosterId;
    public String zone;
    public int udpPort;
    public int tcpPort;
    public final List<EdgeServerInfo> edgeServers = new ArrayList<>();

    public void addEdgeServer(EdgeServerInfo info) {
        edgeServers.add(info);
    }
}
