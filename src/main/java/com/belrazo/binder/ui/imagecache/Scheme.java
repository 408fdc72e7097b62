package com.belrazo.binder.ui.imagecache;

/**
 * The kinds of image address: a file, or a resource of an app.
 */
public enum Scheme {
    FILE("file"),
    ANDROID_RESOURCE("android.resource");

    private final String prefix;

    Scheme(String scheme) {
        this.prefix = scheme + "://";
    }

    /**
     * The address of the path in this scheme.
     */
    public String wrap(String path) {
        return prefix + path;
    }
}
