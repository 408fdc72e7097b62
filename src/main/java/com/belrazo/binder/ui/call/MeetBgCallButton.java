/*
 * A call button made of a background view, an icon and a label, found by fixed IDs after
 * inflation, whose label colour can also be set. Disabling it sets the enabled state on the
 * container and on each of the three children, leaving their look to whatever state-dependent
 * drawables and colours they carry.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class MeetBgCallButton extends FrameLayout {

    private TextView textView;

    private ImageView imageView;

    private View background;

    public MeetBgCallButton(Context context) {
        super(context);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContext().getResources().getColor(R.color.tel_meet_disabled_color);
        imageView = (ImageView) super.findViewById(R.id.image1);
        textView = (TextView) super.findViewById(R.id.text1);
        background = super.findViewById(R.id.background);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    public void setIcon(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Unlike a colour filter, this approach relies on each child's enabled state, so a child
        // without disabled-state resources looks the same either way. Call this only after
        // inflation, when the child fields have been set.
        background.setEnabled(enabled);
        imageView.setEnabled(enabled);
        textView.setEnabled(enabled);

        super.setEnabled(enabled);
    }
}
