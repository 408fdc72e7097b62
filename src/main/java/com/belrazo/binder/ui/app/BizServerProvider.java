package com.belrazo.binder.ui.app;

/**
 * The collaboration server's addresses and the app's name and version as the server sees them.
 */
public interface BizServerProvider {
    String getDomainUrl();

    String getWssUrl();

    String getResourceServerCN();

    String getResourceServerUS();

    String getDomainEmail();

    String getUserAgent();

    int getVersionCode();

    boolean isCrossDCEnabled();
}
