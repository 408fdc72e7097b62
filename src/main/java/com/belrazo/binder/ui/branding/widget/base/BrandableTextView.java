/*
 * Text view whose text color and compound drawable filters follow the enabled state: enabled uses
 * the subclass's normal color and filter, disabled a fixed gray and the branding disabled filter.
 * Both are applied on attach and again after each setEnabled, and on attach the label is also
 * swapped for its branded string.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public abstract class BrandableTextView extends AppCompatTextView {

    public BrandableTextView(Context context) {
        super(context);
    }

    public BrandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Colors are applied here rather than in the constructors, so subclass fields, such as
        // values read from XML, are set before getNormalTextColor runs.
        applyTextColor();
        applyColorFilters();

        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        applyTextColor();
        applyColorFilters();
    }

    private void applyTextColor() {
        if (isEnabled()) {
            super.setTextColor(getNormalTextColor());
        } else {
            // Fixed gray for disabled text, the same whatever the branding.
            super.setTextColor(getResources().getColor(R.color.mxCommon4));
        }
    }

    private void applyColorFilters() {
        // The array holds left, top, right and bottom; every present drawable gets the same
        // filter.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null)
            return;
        ColorFilter colorFilter;
        if (isEnabled()) {
            colorFilter = getNormalColorFilter();
        } else {
            colorFilter = OrgBranding.getInstance().getDisabledColorFilter();
        }
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            drawables[0].setColorFilter(colorFilter);
        }
        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            drawables[1].setColorFilter(colorFilter);
        }
        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            drawables[2].setColorFilter(colorFilter);
        }
        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            drawables[3].setColorFilter(colorFilter);
        }
    }

    protected abstract int getNormalTextColor();

    protected abstract ColorFilter getNormalColorFilter();
}
