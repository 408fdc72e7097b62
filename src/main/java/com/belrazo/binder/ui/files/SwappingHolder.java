/*
 * Holder that keeps one background for selection mode and one for default mode, plus a selectable
 * flag, and stores its activated state on the item view itself. Each drawable setter applies its
 * drawable at once only when the flag matches that mode; setSelectable just records the flag and
 * leaves the current background.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.view.View;

public class SwappingHolder extends MultiSelectorBindingHolder implements SelectableHolder {

    private Drawable selectionModeBackground;
    private Drawable defaultModeBackground;
    /**
     * Starts false, so a default-mode drawable set before any setSelectable call is applied at
     * once.
     */
    private boolean selectable = false;

    public SwappingHolder(View itemView) {
        this(itemView, null);
    }

    public SwappingHolder(View itemView, MultiSelector selector) {
        super(itemView, selector);
    }

    @SuppressWarnings("unused")
    public Drawable getSelectionModeBackgroundDrawable() {
        return selectionModeBackground;
    }

    public void setSelectionModeBackgroundDrawable(Drawable drawable) {
        selectionModeBackground = drawable;
        if (selectable) {
            itemView.setBackgroundDrawable(drawable);
        }
    }

    @SuppressWarnings("unused")
    public Drawable getDefaultModeBackgroundDrawable() {
        return defaultModeBackground;
    }

    public void setDefaultModeBackgroundDrawable(Drawable drawable) {
        defaultModeBackground = drawable;
        if (!selectable) {
            itemView.setBackgroundDrawable(defaultModeBackground);
        }
    }

    /**
     * PageViewHolder reads this after a selection tap to update its checkbox.
     */
    @Override
    public boolean isActivated() {
        return itemView.isActivated();
    }

    @Override
    public void setActivated(boolean isActivated) {
        itemView.setActivated(isActivated);
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
