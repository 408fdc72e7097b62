package com.belrazo.binder.ui.app;

/**
 * The app's version code and name.
 */
public interface VersionProvider {
    int getVersionCode();

    String getVersionName();
}
