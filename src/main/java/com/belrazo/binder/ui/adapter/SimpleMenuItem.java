package com.belrazo.binder.ui.adapter;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * A row of a settings-like menu: a label, an optional value, and whether it leads further (a
 * disclosure mark). The position type tells where the row sits in its group.
 */
public class SimpleMenuItem {
    protected CharSequence mLabel;
    protected int mLabelResId;
    protected String mValue;
    protected boolean mDisclosure;
    protected int mPositionType;

    public SimpleMenuItem() {
    }

    public SimpleMenuItem(CharSequence label, String value, int positionType) {
        mLabel = label;
        mValue = value;
        mPositionType = positionType;
    }

    public SimpleMenuItem(CharSequence label, boolean disclosure, int positionType) {
        mLabel = label;
        mDisclosure = disclosure;
        mPositionType = positionType;
    }

    public SimpleMenuItem(int labelResId, boolean disclosure, int positionType) {
        mLabelResId = labelResId;
        mDisclosure = disclosure;
        mPositionType = positionType;
    }

    public CharSequence getProvidedLabel() {
        if (mLabel == null && mLabelResId != 0) {
            return ApplicationDelegate.getString(mLabelResId);
        }
        return mLabel;
    }

    public String getProvidedValue() {
        return mValue;
    }

    public boolean isDisclosure() {
        return mDisclosure;
    }

    public void setPaddingResource(int resId) {
    }

    public int getPaddingResource() {
        return 0;
    }
}
