package com.belrazo.binder.ui.app;

/**
 * Supplies the collaboration server's addresses.
 */
public interface BizServerFactory {
    BizServerProvider getProvider();
}
