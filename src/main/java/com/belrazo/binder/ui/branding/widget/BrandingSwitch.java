/*
 * A switch whose thumb and track are tinted by state with branding colors, unless custom colors
 * come from XML. The constructors only read the attributes. The color state lists are built and
 * applied in onAttachedToWindow, using the OrgBranding values current at that time.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public class BrandingSwitch extends SwitchCompat {

    /**
     * 0 means unset and falls back to OrgBranding. A custom on or off color is used for both the
     * thumb and the track.
     */
    private int onColor = 0;
    private int offColor = 0;
    /**
     * Not defaulted from OrgBranding: if no value is read it stays 0, which as a color is fully
     * transparent.
     */
    private int disableColor;

    public BrandingSwitch(Context context) {
        super(context);
        loadStyleAttributes(context, null, 0);
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadStyleAttributes(context, attrs, defStyleAttr);
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadStyleAttributes(context, attrs, 0);
    }

    private void loadStyleAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingSwitch, defStyle, 0);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingSwitch_onColor) {
                this.onColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingSwitch_offColor) {
                this.offColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingImageButton_disableColor) {
                this.disableColor = a.getColor(attr, 0);
            }
        }
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int onColor = OrgBranding.getInstance().getBrandingColor();
        // These locals shadow the fields, and the field value wins whenever it is non-zero.
        onColor = this.onColor != 0 ? this.onColor : onColor;
        int offColor = OrgBranding.getInstance().getDefaultColor();
        offColor = this.offColor != 0 ? this.offColor : offColor;
        int[] thumbColors = new int[]{
                onColor,
                disableColor,
                offColor
        };

        // The first match wins. Checked and enabled gives the on color, any disabled state gives
        // the disable color, and the empty set matches everything else, so an unchecked enabled
        // switch gets the off color. A checked but disabled switch takes the second entry.
        int[][] thumbStates = new int[][]{
                new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        ColorStateList thumbColorStateList = new ColorStateList(thumbStates, thumbColors);
        AndroidUtils.tint(this.getThumbDrawable(), thumbColorStateList);

        // The track defaults to the light branding and light default colors rather than the thumb
        // colors, unless custom colors override both.
        int lightOnColor = OrgBranding.getInstance().getLightBrandingColor();
        lightOnColor = this.onColor != 0 ? this.onColor : lightOnColor;
        int lightOffColor = OrgBranding.getInstance().getLightDefaultColor();
        lightOffColor = this.offColor != 0 ? this.offColor : lightOffColor;
        int[] foreColors = new int[]{
                lightOnColor,
                disableColor,
                lightOffColor
        };

        int[][] foreStates = new int[][]{
                new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        ColorStateList foreColorStateList = new ColorStateList(foreStates, foreColors);
        AndroidUtils.tint(this.getTrackDrawable(), foreColorStateList);
    }
}
