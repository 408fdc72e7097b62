// Stands in for the native audio library's join settings (com.belrazo.audio): plain fields.
package com.belrazo.audio;

import com.belrazo.mxtp.TPConfig;

public class AudioConfig {
    public final TPConfig tpConfig = new TPConfig();
    public boolean bJoinMuted;
}
