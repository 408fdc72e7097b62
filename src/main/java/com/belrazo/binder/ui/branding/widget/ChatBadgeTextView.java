/*
 * A chat list badge with white text, set on attach. Its background is the branding color when the
 * enable_chat_bubble_branding flag is on, or the default primary color otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.sdk.R;

/**
 * This is brandable Badge icon in chat list.
 */
public class ChatBadgeTextView extends AppCompatTextView {
    public ChatBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBadgeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTextColor(Color.WHITE);
        // The background must be a non-null GradientDrawable, such as a shape drawable, or this
        // cast and the setColor call fail.
        GradientDrawable drawable = (GradientDrawable) this.getBackground();
        drawable.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));
    }
}
