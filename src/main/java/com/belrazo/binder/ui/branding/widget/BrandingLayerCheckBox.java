/*
 * When the checkbox is attached to a window, every compound drawable that is a LayerDrawable with
 * at least two layers gets the default branding color filter on its second layer. The filter is
 * set only on attach, so later changes to the checked state do not recolor the layer.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingLayerCheckBox extends AppCompatCheckBox {

    public BrandingLayerCheckBox(Context context) {
        super(context);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable[] drawables = super.getCompoundDrawables();
        // getCompoundDrawables returns the left, top, right and bottom slots. Empty slots are
        // null, fail the instanceof test and are skipped.
        for (Drawable drawable : drawables) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int layerCount = layerDrawable.getNumberOfLayers();
                // Layer 1 is the second layer. A drawable with fewer than two layers is left as it
                // is.
                if (layerCount >= 2) {
                    layerDrawable.getDrawable(1).setColorFilter(OrgBranding.getInstance().getDefaultColorFilter());
                }
            }
        }
    }
}
