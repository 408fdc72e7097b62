// Stands in for the native screen-share library's conference settings (com.belrazo.mxds): plain fields.
package com.belrazo.mxds;

import com.belrazo.mxtp.TPConfig;

public class MXDSConfConfig {
    public final TPConfig tpConfig = new TPConfig();
    public String dsId = "";
    public boolean isStartDS;

    @Override
    public String toString() {
        return "[dsId=" + dsId + " meetId=" + tpConfig.meetId + " start=" + isStartDS + "]";
    }
}
