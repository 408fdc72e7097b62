/*
 * Builds a two-state background for a table cell. Each state is a top-to-bottom gradient rectangle
 * with a one-pixel border and its own top and bottom corner radii. The pressed colors are used
 * while the view is pressed, and the normal colors otherwise.
 */
package com.belrazo.binder.ui.widget.uitableview.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class UITableCellDrawable extends StateListDrawable {

    public UITableCellDrawable(float topCornerRadius, float bottomCornerRadius,
            int[] colors, int[] colorsPressed, int colorBorder) {

        // The negated attribute matches any state in which pressed is off, so this entry covers
        // every non-pressed case.
        addState(new int[] { -android.R.attr.state_pressed }, createGradientDrawable(
                topCornerRadius, bottomCornerRadius, colors, colorBorder));
        addState(new int[] { android.R.attr.state_pressed }, createGradientDrawable(
                topCornerRadius, bottomCornerRadius, colorsPressed, colorBorder));
    }

    private GradientDrawable createGradientDrawable(float topCornerRadius, float bottomCornerRadius,
            int[] colors, int colorBorder) {

        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        d.setShape(GradientDrawable.RECTANGLE);
        d.setGradientRadius(270);
        d.setStroke(1, colorBorder);
        // Radii go in x/y pairs clockwise from the top-left, so the first four values round both
        // top corners and the last four round both bottom corners.
        float[] radius = {
                topCornerRadius, topCornerRadius, topCornerRadius, topCornerRadius,
                bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius
        };
        d.setCornerRadii(radius);
        return d;
    }

}
