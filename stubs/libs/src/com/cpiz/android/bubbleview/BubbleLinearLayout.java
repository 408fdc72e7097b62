/*
 * Stands in for com.cpiz.android.bubbleview.BubbleLinearLayout of the BubbleView library (not
 * served by any registry): a LinearLayout that is a bubble.
 */
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BubbleLinearLayout extends LinearLayout implements BubbleStyle {

    public BubbleLinearLayout(Context context) {
        super(context);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
