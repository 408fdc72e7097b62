/*
 * Stands in for com.cpiz.android.bubbleview.BubblePopupWindow of the BubbleView library (not
 * served by any registry): a popup holding a bubble, shown next to an anchor view.
 */
package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {
    private final BubbleStyle bubble;

    public BubblePopupWindow(View contentView, BubbleStyle bubble) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubble = bubble;
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Whether a touch on the bubble closes it. */
    public void setCancelOnTouch(boolean cancel) {
        if (cancel) {
            getContentView().setOnClickListener(v -> dismiss());
        } else {
            getContentView().setOnClickListener(null);
        }
    }

    /** Whether a touch outside the bubble closes it. */
    public void setCancelOnTouchOutside(boolean cancel) {
        setOutsideTouchable(cancel);
        setFocusable(cancel);
    }

    public void showArrowTo(View anchor, RelativePos pos, int marginH, int marginV) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int x;
        switch (pos.getHorizontalRelate()) {
            case RelativePos.TO_LEFT_OF: x = loc[0] - w - marginH; break;
            case RelativePos.TO_RIGHT_OF: x = loc[0] + anchor.getWidth() + marginH; break;
            case RelativePos.ALIGN_LEFT: x = loc[0] + marginH; break;
            case RelativePos.ALIGN_RIGHT: x = loc[0] + anchor.getWidth() - w - marginH; break;
            default: x = loc[0] + (anchor.getWidth() - w) / 2 + marginH; break;
        }
        int y;
        switch (pos.getVerticalRelate()) {
            case RelativePos.ABOVE: y = loc[1] - h - marginV; break;
            case RelativePos.BELOW: y = loc[1] + anchor.getHeight() + marginV; break;
            case RelativePos.ALIGN_TOP: y = loc[1] + marginV; break;
            case RelativePos.ALIGN_BOTTOM: y = loc[1] + anchor.getHeight() - h - marginV; break;
            default: y = loc[1] + (anchor.getHeight() - h) / 2 + marginV; break;
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
