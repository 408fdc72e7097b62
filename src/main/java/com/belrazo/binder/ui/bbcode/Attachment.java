package com.belrazo.binder.ui.bbcode;

/**
 * A file named in a message's BBCode ([attach]…[/attach]).
 */
public class Attachment {
    private final String url;
    private final String name;

    public Attachment(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
