package com.belrazo.binder.ui.files;

/**
 * A list row that can be picked while its list is in selection mode.
 */
public interface SelectableHolder {
    void setSelectable(boolean selectable);

    boolean isSelectable();

    void setActivated(boolean activated);

    boolean isActivated();

    int getPosition();

    long getItemId();
}
