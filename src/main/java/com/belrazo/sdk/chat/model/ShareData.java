package com.belrazo.sdk.chat.model;

/**
 * What the user shares out of a chat: a link (to view or download) and a second link or message.
 */
public class ShareData {
    private final String url;
    private final String extra;

    public ShareData(String url, String extra) {
        this.url = url;
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }
}
