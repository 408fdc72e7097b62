/*
 * Slides views along X or Y with a ViewPropertyAnimator and ties their visibility to the slide.
 * Hiding with a non-zero offset animates first and sets GONE only when the animation ends, through
 * a listener. Showing clears that listener, sets VISIBLE at once and animates. Because each call
 * replaces the view's listener, a later show stops an earlier pending hide from running.
 */
package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.view.View;

public class AnimationHelper {
    /**
     * Animation length in milliseconds, as ViewPropertyAnimator.setDuration takes it.
     */
    public static final int DURATION = 400;

    private AnimationHelper() {
    }

    /**
     * Any visibility other than GONE counts as showing, so INVISIBLE with a non-zero offset ends
     * VISIBLE; with a zero offset the visibility is applied directly and nothing animates.
     */
    public static void translateX(final View view, int translationX, int visibility) {
        if (view == null)
            return;
        if (translationX != 0) {
            if (visibility == View.GONE) {
                view.animate().translationX(translationX).setDuration(DURATION);
                view.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            } else {
                // Showing always slides back to 0, so translationX only serves as the hide target
                // and as the switch between animating and not.
                view.animate().translationX(0).setDuration(DURATION);
                view.animate().setListener(null);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(visibility);
        }
    }


    public static void translateY(final View view, int translationY, int visibility) {
        translateY(view, translationY, visibility, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    public static void translateY(final View view, int translationY, int visibility, Animator.AnimatorListener animatorListener) {
        if (view == null)
            return;
        // Unlike translateX, a show still slides to translationY even when it is 0, and only a
        // GONE request with a zero offset hides without animating.
        if (visibility == View.GONE) {
            if (translationY == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.animate().translationY(translationY).setDuration(DURATION);
                view.animate().setListener(animatorListener);
            }
        } else {
            view.animate().translationY(translationY).setDuration(DURATION);
            view.animate().setListener(null);
            view.setVisibility(View.VISIBLE);
        }
    }

}
