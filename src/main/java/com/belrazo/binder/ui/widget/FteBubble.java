package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cpiz.android.bubbleview.BubbleLinearLayout;

/**
 * The bubble of a first-time hint (shown once, pointing at a control).
 */
public class FteBubble extends BubbleLinearLayout {

    public FteBubble(Context context) {
        super(context);
    }

    public FteBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
