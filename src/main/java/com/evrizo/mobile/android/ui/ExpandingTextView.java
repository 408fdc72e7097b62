package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * Text view that animates its height when it is shown or hidden. The target height for showing is
 * estimated from the text each time the text is set.
 */
public class ExpandingTextView extends AppCompatTextView {

    private int defaultWidth = 0;
    ValueAnimator heightAnimator;
    private ValueAnimator collapseAnimator;

    public ExpandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE-to-VISIBLE and VISIBLE-to-GONE changes do anything, and VISIBLE during a
        // collapse expands again. Any other value, INVISIBLE included, is dropped without reaching
        // the base class.
        if (visibility == GONE && getVisibility() == VISIBLE) {
            collapse();
        }
        else if (visibility == VISIBLE && getVisibility() == GONE) {
            expand();
        }
        else if (visibility == VISIBLE && collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
            expand();
        }
    }

    private void setVisibilitySuper(int visibility) {
        super.setVisibility(visibility);
    }

    public void expand() {
        // The view must be visible before the animation starts. heightAnimator is the one built by
        // the most recent setText.
        this.setVisibilitySuper(VISIBLE);
        heightAnimator.start();
    }

    @Override
    public void setText(final CharSequence text,
                        TextView.BufferType type) {
        super.setText(text, type);
        // Rebuild the expand animator so that the next expand targets the height of the new text.
        updateHeightForText(text.toString());
    }

    public void collapse() {
        ValueAnimator animator = ViewUtils.animateHeight(this, getHeight(), 0);
        collapseAnimator = animator;
        animator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Goes through the base setter so that the override does not start another
                // collapse.
                if (!cancelled) {
                    setVisibilitySuper(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void init() {
        // nothing to do
    }

    //
    // Set the default width as reported by the UI component.
    //
    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    //
    // If the width is not set in caller, default to 90% of screen
    //
    private int getDefaultWidth() {
        if (defaultWidth == 0) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            // Multiplying before dividing keeps integer precision: a 1080 px screen gives 972.
            defaultWidth = (screenWidth * 90) / 100;
        }

        return defaultWidth;
    }

    private void updateHeightForText(String message) {
        Rect textRect = new Rect();

        //
        // We need to know the extent of this text in device
        // points, when rendered in Paint using this text view.
        //
        Paint textPaint = new Paint();
        // Only the text size is copied, so the measured width ignores typeface and style.
        textPaint.setTextSize(getTextSize());
        textPaint.getTextBounds(message, 0, message.length(), textRect);
        // Width of text in device units (pixels)
        float devicePixelWidth = textRect.width();

        //
        // Find out how wide we're going to be
        //
        int viewWidth = getWidth();
        if (viewWidth == 0) {
            viewWidth = getDefaultWidth();
        }

        // With a 40 px line height, 3 lines give a target height of (40 + 6) * 3 = 138 px.
        int lineCount = 1;
        if (viewWidth > 0) {
            // ceil is cast before the integer division: text 900 px wide in a 400 px view gives 1
            // + 2 = 3 lines.
            lineCount += (int) Math.ceil(devicePixelWidth) / viewWidth;
        }

        //
        // Add a 6 pixel slack factor per line
        //
        heightAnimator = ViewUtils.animateHeight(
                this,
                0,
                (getLineHeight() + 6) * lineCount);
    }
}
