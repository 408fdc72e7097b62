package com.evrizo.mobile.android.rx.services.voip.model;

import com.google.gson.annotations.SerializedName;

/**
 * The VoIP settings of one device as the server keeps them.
 */
public class VoipSettings {
    @SerializedName("pn-uri")
    public String pnUri;
    @SerializedName("disable-incoming-voip-call")
    public boolean disableIncomingVoipCall;
}
