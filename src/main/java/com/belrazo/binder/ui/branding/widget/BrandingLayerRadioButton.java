/*
 * Recolors the second layer of every LayerDrawable compound drawable to match the checked state. A
 * checked button gets the branding color filter and an unchecked one gets the default filter. The
 * update runs on attach to a window and after every setChecked call, so the color follows the
 * checked state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingLayerRadioButton extends AppCompatRadioButton {

    public BrandingLayerRadioButton(Context context) {
        super(context);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayerColors();
    }

    @Override
    public void setChecked(boolean checked) {
        // super.setChecked runs first, so isChecked in updateLayerColors already returns the new
        // state.
        super.setChecked(checked);
        updateLayerColors();
    }

    private void updateLayerColors() {
        Drawable[] drawables = super.getCompoundDrawables();
        // Covers the left, top, right and bottom slots. Null slots fail the instanceof test and
        // are skipped.
        for (Drawable drawable : drawables) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int layerCount = layerDrawable.getNumberOfLayers();
                // Only drawables with at least two layers are changed, and only at index 1. For
                // example, a checked button with a two-layer left drawable gets the branding
                // filter on that drawable's second layer.
                if (layerCount >= 2) {
                    layerDrawable.getDrawable(1)
                            .setColorFilter(isChecked() ?
                            OrgBranding.getInstance().getBrandingColorFilter() : OrgBranding.getInstance().getDefaultColorFilter());
                }
            }
        }
    }
}
