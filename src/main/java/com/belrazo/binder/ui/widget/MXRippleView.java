package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/** The pulsing ring shown around the avatar while a call is ringing. */
public class MXRippleView extends FrameLayout {

    public MXRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRipple() {
        Animation pulse = new AlphaAnimation(1f, 0.3f);
        pulse.setDuration(800);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }

    public void stopRipple() {
        clearAnimation();
    }
}
