/*
 * Stand-in for com.radaee.util.RadaeePluginCallback (Radaee PDF, which no registry serves): the
 * reader's life-cycle notices, kept as the reader's current state.
 */
package com.radaee.util;

public class RadaeePluginCallback {
    private static final RadaeePluginCallback sInstance = new RadaeePluginCallback();
    private boolean readerShown;

    public static RadaeePluginCallback getInstance() {
        return sInstance;
    }

    public void willShowReader() {
    }

    public void didShowReader() {
        readerShown = true;
    }

    public void willCloseReader() {
    }

    public void didCloseReader() {
        readerShown = false;
    }

    public boolean isReaderShown() {
        return readerShown;
    }
}
