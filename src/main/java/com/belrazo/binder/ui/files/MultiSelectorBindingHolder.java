/*
 * Base holder whose onRebind hook passes the holder, its current position and its item id to the
 * shared selector's bindHolder, so the selector learns of each rebind.
 */
package com.belrazo.binder.ui.files;

import android.support.v7.widget.RebindReportingHolder;
import android.view.View;

public abstract class MultiSelectorBindingHolder extends RebindReportingHolder
        implements SelectableHolder {

    protected final MultiSelector mMultiSelector;

    public MultiSelectorBindingHolder(View itemView, MultiSelector selector) {
        super(itemView);
        mMultiSelector = selector;
    }

    @Override
    protected void onRebind() {
        mMultiSelector.bindHolder(this, getPosition(), getItemId());
    }
}
