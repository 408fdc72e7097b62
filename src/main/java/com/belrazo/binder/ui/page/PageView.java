package com.belrazo.binder.ui.page;

import com.belrazo.binder.ui.base.MvpView;

/**
 * A page on screen.
 */
public interface PageView extends MvpView {
}
