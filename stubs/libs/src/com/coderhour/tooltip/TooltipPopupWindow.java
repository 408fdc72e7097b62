/*
 * Stand-in for com.coderhour.tooltip.TooltipPopupWindow (a tooltip popup from a library that no
 * registry serves): a popup window with the given content, shown above or below an anchor view.
 */
package com.coderhour.tooltip;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class TooltipPopupWindow extends PopupWindow {
    /** Positions: above the anchor, or below it. */
    public static final int POSITION_ABOVE = 1;
    public static final int POSITION_BELOW = 4;

    private int position = POSITION_BELOW;
    private View anchor;
    private RectF anchorArea;

    public TooltipPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public TooltipPopupWindow position(int position) {
        this.position = position;
        return this;
    }

    public TooltipPopupWindow anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /** Anchors the tooltip to an area of the screen instead of a view. */
    public TooltipPopupWindow anchor(RectF area) {
        this.anchorArea = area;
        return this;
    }

    /** A background colour given as a colour value rather than a resource. */
    public TooltipPopupWindow color(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    public TooltipPopupWindow dismissOnTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
        setFocusable(dismiss);
        return this;
    }

    public TooltipPopupWindow backgroundColor(int colorRes) {
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContentView().getContext(), colorRes)));
        return this;
    }

    /** Shows the tooltip by its anchor, or in the middle of parent without one. */
    public void show(View parent) {
        if (anchor == null && anchorArea != null) {
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int y = position == POSITION_ABOVE
                    ? (int) anchorArea.top - getContentView().getMeasuredHeight() : (int) anchorArea.bottom;
            showAtLocation(parent, Gravity.NO_GRAVITY, (int) anchorArea.left, y);
            return;
        }
        if (anchor == null) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            return;
        }
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (position == POSITION_ABOVE) {
            showAsDropDown(anchor, 0, -(anchor.getHeight() + getContentView().getMeasuredHeight()));
        } else {
            showAsDropDown(anchor);
        }
    }
}
