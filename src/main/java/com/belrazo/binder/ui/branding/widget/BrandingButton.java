package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * A button whose text has the organisation's branding colour.
 */
public class BrandingButton extends AppCompatButton {

    public BrandingButton(Context context) {
        super(context);
        init();
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            setTextColor(OrgBranding.getInstance().getBrandingColor());
        }
    }
}
