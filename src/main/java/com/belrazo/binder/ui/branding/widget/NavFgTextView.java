/*
 * Text view for navigation-area text: it reads its XML text color once at construction and,
 * through the BrandableTextView hooks, shows either the organization's nav foreground color or
 * that XML color, with compound drawables filtered by the branding nav color filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class NavFgTextView extends BrandableTextView {

    private int attrTextColor;

    public NavFgTextView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getNavFgColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        // The XML color is already loaded here because the base class applies this color in
        // onAttachedToWindow and setEnabled, not during the super constructor.
        return OrgBranding.getInstance().isNavCustomizeEnabled() ? OrgBranding.getInstance().getNavFgColor() :
                attrTextColor;
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Reads only android:textColor; with a null AttributeSet, as from the one-argument
        // constructor, black is used.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        attrTextColor = a.getColor(0, Color.BLACK);
        a.recycle();
    }
}
