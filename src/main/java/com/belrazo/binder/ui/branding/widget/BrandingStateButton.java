/*
 * A button that changes between branded looks only when one of its methods is called. Three styles
 * build a StateListDrawable background from a shape resource filled with a branding or meet color.
 * Two border styles set a fixed border resource and a text color, and deactivate sets a neutral
 * text color and a stateful secondary background. The built state list is cached in a single field
 * that the three builders share.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class BrandingStateButton extends AppCompatButton {
    /**
     * Set by whichever of setMeetStyle, setNormalStyle or setBrandingFgStyle runs first. After
     * that all three reuse this drawable and differ only in text color. The border styles and
     * deactivate never touch it.
     */
    private StateListDrawable stateBackground;

    public BrandingStateButton(Context context) {
        super(context);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Activating always applies the meet look.
     */
    public void activate() {
        setMeetStyle();
    }

    public void setMeetStyle() {
        setTextColor(OrgBranding.getInstance().getMeetForegroundColor());
        if (stateBackground == null) {
            GradientDrawable drawableNormal = (GradientDrawable) getResources().getDrawable(R.drawable.bg_meet_button_normal);
            drawableNormal.setColor(OrgBranding.getInstance().getMeetColor());
            GradientDrawable drawablePressed = (GradientDrawable) getResources().getDrawable(R.drawable.bg_meet_button_normal);
            drawablePressed.setColor(OrgBranding.getInstance().getMeetColor());
            // An alpha of 150 out of 255, about 59% opacity, makes the pressed state a faded copy
            // of the same fill.
            drawablePressed.setAlpha(150);

            StateListDrawable drawable = new StateListDrawable();
            // States are matched in order: pressed while enabled takes the faded shape and any
            // other enabled state takes the normal one. A disabled button matches neither entry.
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);   // pressed
            drawable.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);

            stateBackground = drawable;
        }
        super.setBackgroundDrawable(stateBackground);
    }

    public void setNormalStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
        if (stateBackground == null) {
            GradientDrawable drawableNormal = (GradientDrawable) getResources().getDrawable(R.drawable.bg_primary_button_normal);
            drawableNormal.setColor(OrgBranding.getInstance().getBrandingColor());
            GradientDrawable drawablePressed = (GradientDrawable) getResources().getDrawable(R.drawable.bg_primary_button_normal);
            drawablePressed.setColor(OrgBranding.getInstance().getBrandingColor());
            drawablePressed.setAlpha(150);

            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);   // pressed
            drawable.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);

            stateBackground = drawable;
        }
        super.setBackgroundDrawable(stateBackground);
    }

    public void setBrandingFgStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingColor());
        if (stateBackground == null) {
            // mutate gives each loaded drawable its own state, so setColor and setAlpha change
            // only this copy and not other drawables loaded from the same resource.
            GradientDrawable drawableNormal = (GradientDrawable) getResources().getDrawable(R.drawable.bg_primary_button_normal).mutate();
            drawableNormal.setColor(OrgBranding.getInstance().getBrandingForegroundColor());
            GradientDrawable drawablePressed = (GradientDrawable) getResources().getDrawable(R.drawable.bg_primary_button_normal).mutate();
            drawablePressed.setColor(OrgBranding.getInstance().getBrandingForegroundColor());
            drawablePressed.setAlpha(150);

            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);   // pressed
            drawable.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);

            stateBackground = drawable;
        }
        super.setBackgroundDrawable(stateBackground);
    }

    public void setNormalBorderStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingColor());
        // The text color is the branding color, while the background comes from a fixed resource.
        super.setBackgroundResource(R.drawable.bg_primary_border_button_normal);
    }

    public void setBrandingFgBorderStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
        super.setBackgroundResource(R.drawable.bg_white_border_button_normal);
    }

    /**
     * Clears no cached background, so a later style call reuses stateBackground as it was built
     * before.
     */
    public void deactivate() {
        setTextColor(getResources().getColor(R.color.mxCommon2));
        setBackgroundResource(R.drawable.stateful_secondary_button);
    }
}
