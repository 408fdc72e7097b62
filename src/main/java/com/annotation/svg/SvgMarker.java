package com.annotation.svg;

import android.graphics.Paint;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * The highlighter's stroke: half transparent, with square ends.
 */
public class SvgMarker extends SvgPen {

    public SvgMarker() {
        setAlpha(0x7F);
        setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Highlight;
    }
}
