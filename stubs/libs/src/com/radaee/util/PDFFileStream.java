/*
 * Stand-in for com.radaee.util.PDFFileStream (Radaee PDF, which no registry serves): the file
 * that a Document is opened from.
 */
package com.radaee.util;

import java.io.File;

public class PDFFileStream {
    private String path;

    public boolean open(String path) {
        if (path == null || !new File(path).canRead()) {
            return false;
        }
        this.path = path;
        return true;
    }

    public String getPath() {
        return path;
    }

    public void close() {
        path = null;
    }
}
