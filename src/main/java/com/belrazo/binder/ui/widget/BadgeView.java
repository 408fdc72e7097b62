/*
 * Shows a count in a small pill with white bold text and a rounded background. The setText()
 * override sets visibility each time the text changes: while hideOnNull is set, empty text or "0"
 * hides the view. The constructor applies the default look and a count of 0, so a new badge starts
 * hidden. showRedDot() turns the same view into a small dot with no text.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

public class BadgeView extends AppCompatTextView {

    /**
     * Whether the badge is hidden when its text is empty or "0".
     */
    private boolean hideOnNull = true;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        // The two-argument constructor uses the platform's default text view style.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // apply defaults
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Padding is given in dp and converted to pixels, for example 5 dp at density 2.0 becomes
        // 10 px.
        setPadding(dpToPx(5), dpToPx(1), dpToPx(5), dpToPx(1));
        setBackground(9, ApplicationDelegate.getColor(R.color.mxColorDanger));
        setGravity(Gravity.CENTER);
        setHideOnNull(true);
        // A count of 0 sets the text "0", so the badge starts hidden while hideOnNull is set.
        setBadgeCount(0);
    }

    public void setBackground(int radiusDp, int badgeColor) {
        int radius = dpToPx(radiusDp);
        // RoundRectShape takes an x and a y radius for each of the four corners, so all eight
        // equal values give evenly rounded corners.
        float[] radii =
                new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape r = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(r);
        drawable.getPaint().setColor(badgeColor);
        super.setBackgroundDrawable(drawable);
    }


    public boolean isHideOnNull() {
        return hideOnNull;
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Setting the current text again runs the override below, so visibility is re-evaluated
        // under the new flag at once.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Only the exact text "0" counts as zero: setBadgeCount(0) hides the badge, while
        // setBadgeCount(3) or the text "00" shows it.
        if (isHideOnNull() && (TextUtils.isEmpty(text) || text.toString().equalsIgnoreCase("0"))) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        super.setText(text, type);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public Integer getBadgeCount() {
        // Returns null for text that is not a plain integer, such as "" after showRedDot() or
        // "99+".
        if (getText() == null) {
            return null;
        }

        String text = getText().toString();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 2.75 is 13.75, and 13.75 + 0.5
        // truncates to 14.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void showRedDot(boolean visible) {
        if (visible) {
            // The smaller text size and 6 dp corner radius stay in place afterwards, so a later
            // setBadgeCount() draws with them until they are set again.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
            setBackground(6, ApplicationDelegate.getColor(R.color.mxColorDanger));
            setText("");
            // Visibility is forced on after setText(""), because with hideOnNull set the empty
            // text would have hidden the dot.
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }


}
