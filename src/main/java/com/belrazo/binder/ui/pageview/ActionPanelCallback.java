package com.belrazo.binder.ui.pageview;

/**
 * What the action panel asks of the page screen.
 */
public interface ActionPanelCallback {
    /** Shows or hides the recording indicator over the page. */
    void showRecIndicator(boolean show);
}
