package com.belrazo.binder.ui.base;

import android.view.ViewStub;

/**
 * Fills the bottom bar stub of a stack screen.
 */
public interface SimpleBottomBarConfiguration {
    void configure(ViewStub bottomBarStub);
}
