/*
 * A text view that replaces its text with the branded string from OrgBranding.getBrandingString
 * each time it is attached to a window.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * The brandable TextView which uses the API getBrandingString() to translate the text.
 *
 */
public class BrandingTextTextView extends AppCompatTextView {
    public BrandingTextTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public BrandingTextTextView(Context context) {
        super(context);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Empty text is skipped. Non-empty text is replaced on every attach, re-attaches included,
        // starting from whatever text is current.
        if(!TextUtils.isEmpty(getText()))
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
