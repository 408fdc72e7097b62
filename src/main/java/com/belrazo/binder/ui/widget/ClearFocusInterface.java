package com.belrazo.binder.ui.widget;

/**
 * Marks a text field that keeps the keyboard open while it is touched; a touch elsewhere on a
 * stack screen closes the keyboard.
 */
public interface ClearFocusInterface {
}
