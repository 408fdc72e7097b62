/*
 * Shows alert content that slides by translationY between 0 (in place) and -300 pixels (moved up
 * out of place). Touches passing through the container call show() on a downward drag and hide()
 * on an upward one, but only when the drag direction changes. swapView and hideAndClear replace or
 * remove the children around a slide, and both use the view's one shared ViewPropertyAnimator.
 * setHideable(false) stops touches from moving the container.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class AlertContainer extends FrameLayout {


    int DIRECTION_UP = 0;

    int DIRECTION_DOWN = 1;

    float touchStartY;

    float touchY;

    float touchDeltaY;

    /**
     * Direction of the latest move, -1 before any move and after a swap or clear. show() or hide()
     * runs only when this differs from lastDirection, so each change of direction animates once.
     */
    int currentDirection = -1;

    int lastDirection = -1;

    boolean hideable = true;

    public AlertContainer(Context context) {
        super(context);
    }

    public AlertContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and every return path gives back their result, so the
        // tracking below never takes touches away from the alert's contents.
        boolean consumed = super.dispatchTouchEvent(ev);

        //Account for actionbar size if applicable
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        //If the view is not hideable do not attempt to hide or show it
        if (!isHideable())
            return consumed;

        //If the view is fully showing no need to block touch events
        if (getY() == 0 && ev.getY() <= getHeight() + actionBarHeight)
            return consumed;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = ev.getY();
                // The delta is measured against the previous sample, not the original down point,
                // because touchStartY moves forward below. For example, a down at 500 and a move
                // to 520 gives +20 (down, show); a move on to 510 then gives -10 (up, hide). A
                // zero delta counts as up.
                touchDeltaY = touchY - touchStartY;
                if (touchDeltaY > 0) {
                    //Hand moving down
                    currentDirection = DIRECTION_DOWN;
                } else {
                    //Hand moving up
                    currentDirection = DIRECTION_UP;
                }
                touchStartY = touchY;

                break;
        }

        if (lastDirection != currentDirection) {
            if (currentDirection == DIRECTION_DOWN) {
                show();
            } else if (currentDirection == DIRECTION_UP) {
                hide();
            }
            lastDirection = currentDirection;
        }

        return consumed;
    }

    public void swapView(View view) {
        if (getTranslationY() >= 0) {
            final ViewPropertyAnimator animator = animate();
            // The container is in view, so it first slides up by 300 pixels. The children are
            // swapped only when that slide ends, and then the same animator brings it back to 0.
            animator.translationY(-300);
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //Clear all views
                    AlertContainer.this.removeAllViews();
                    //Add the new view
                    addView(view, 0);
                    animator.translationY(0);
                    animator.start();
                    currentDirection = -1;
                    // The listener is cleared so that later animations through animate(), such as
                    // show() and hide(), do not run this swap again.
                    animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

        } else {
            // The container is partly or fully hidden, so the new child is put in place as the
            // slide down to 0 starts.
            animate().translationY(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //Clear all views
                    AlertContainer.this.removeAllViews();
                    //Add the new view
                    addView(view);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

    }

    public void hide() {
        animate().translationY(-300);
    }

    public void show() {
        animate().translationY(0);
        // show() records the downward direction so that a following upward move hides again.
        // hide() leaves the direction fields unchanged.
        currentDirection = DIRECTION_DOWN;
    }


    public void hideAndClear() {
        animate().translationY(-300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //Clear all views
                AlertContainer.this.removeAllViews();
                currentDirection = -1;
                animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setHideable(boolean state) {
        hideable = state;
    }

    public boolean isHideable() {
        return hideable;
    }

}
