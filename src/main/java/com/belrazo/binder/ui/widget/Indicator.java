package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** An icon with a count on it, such as the unread chat messages of a meet. */
public class Indicator extends FrameLayout {
    private final ImageView icon;
    private final TextView number;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        number = new TextView(context);
        addView(icon);
        addView(number);
    }

    public void setIndicatorIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setNumber(int count) {
        number.setText(count > 0 ? String.valueOf(count) : "");
        number.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
