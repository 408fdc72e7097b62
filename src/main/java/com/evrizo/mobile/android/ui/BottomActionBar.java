/*
 * Slides the bar vertically by translationY, between 0 (fully shown) and its own height (pushed
 * down by that many pixels). It moves either in steps through translateBy or all at once through
 * show and hide.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BottomActionBar extends FrameLayout {

    private static final int SWIPE_DIRECTION_NONE = 0;

    private static final int SWIPE_DIRECTION_UP = 1;

    private static final int SWIPE_DIRECTION_DOWN = 2;

    public BottomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void translateBy(int x, int y) {
        // The sign of y picks the clamp: up stops at 0, down stops at the height, and a y of 0
        // snaps back to 0. For example, with height 120 and translation 100, y = +40 gives 140,
        // which is clamped to 120.
        final int direction = y < 0 ? SWIPE_DIRECTION_UP :
                y > 0 ? SWIPE_DIRECTION_DOWN :
                        SWIPE_DIRECTION_NONE;

        float yPos = getTranslationY() + y;

        switch (direction) {
            case SWIPE_DIRECTION_UP:
                if (yPos <= 0)
                    yPos = 0;
                break;
            case SWIPE_DIRECTION_DOWN:
                if (yPos > getHeight())
                    yPos = getHeight();
                break;
            default:
                yPos = 0;
                break;
        }

        setTranslationY(yPos);
    }

    public void show() {
        setTranslationY(0);
    }

    public void hide() {
        setTranslationY(getHeight());
    }

}
