package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The web clip screen.
 */
public interface WebClipView extends MvpView {
}
