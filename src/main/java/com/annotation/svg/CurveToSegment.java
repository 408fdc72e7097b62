package com.annotation.svg;

import android.graphics.Path;

/**
 * Cubic Bezier to (x, y) with the control points (controlX1, controlY1) and (controlX2, controlY2).
 */
public class CurveToSegment extends PathSegment {
    private float controlX1, controlY1, controlX2, controlY2;

    public CurveToSegment(float x, float y, float controlX1, float controlY1, float controlX2, float controlY2) {
        this.x = x;
        this.y = y;
        this.controlX1 = controlX1;
        this.controlY1 = controlY1;
        this.controlX2 = controlX2;
        this.controlY2 = controlY2;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.curveToCubic;
    }

    public float getControlX1() {
        return controlX1;
    }

    public float getControlY1() {
        return controlY1;
    }

    public float getControlX2() {
        return controlX2;
    }

    public float getControlY2() {
        return controlY2;
    }

    @Override
    public void addTo(Path path) {
        path.cubicTo(controlX1, controlY1, controlX2, controlY2, x, y);
    }

    @Override
    public String toSvgString() {
        return "C " + format(controlX1) + " " + format(controlY1) + " " + format(controlX2) + " "
                + format(controlY2) + " " + format(x) + " " + format(y);
    }

    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        controlX1 += dx;
        controlY1 += dy;
        controlX2 += dx;
        controlY2 += dy;
    }

    @Override
    public void scale(float s) {
        super.scale(s);
        controlX1 *= s;
        controlY1 *= s;
        controlX2 *= s;
        controlY2 *= s;
    }
}
