package com.belrazo.binder.ui.util;

import android.net.Uri;

import java.io.File;

public class ImagePathUtil {

    /**
     * A uri for a path: a path with a scheme is parsed as it is, a plain path is a file.
     */
    public static Uri toUri(java.net.URL url) {
        return url == null ? null : toUri(url.toString());
    }

    public static Uri toUri(String path) {
        if (path == null) {
            return null;
        }
        return path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }
}
