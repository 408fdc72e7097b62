package com.belrazo.binder.ui.webclip;

/**
 * The web clip screen.
 */
public interface WebClipView {

}
