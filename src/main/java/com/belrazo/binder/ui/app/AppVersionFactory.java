package com.belrazo.binder.ui.app;

/**
 * Supplies the app's version.
 */
public interface AppVersionFactory {
    VersionProvider getVersionProvider();
}
