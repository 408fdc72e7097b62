package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The pin of a comment placed on a page: a round badge with the comment's number. A pin for a
 * comment being created shows no number.
 */
public class PositionView extends TextView {

    public PositionView(Context context, int position) {
        this(context, position, true);
    }

    public PositionView(Context context, int position, boolean showNumber) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#FFC107"));
        background.setStroke(2, Color.WHITE);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setText(showNumber ? String.valueOf(position) : "");
    }
}
