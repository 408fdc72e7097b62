package com.annotation.svg;

import android.graphics.Path;

/**
 * Quadratic Bezier to (x, y) with the control point (controlX, controlY).
 */
public class QuadCurveToSegment extends PathSegment {
    private float controlX, controlY;

    public QuadCurveToSegment(float x, float y, float controlX, float controlY) {
        this.x = x;
        this.y = y;
        this.controlX = controlX;
        this.controlY = controlY;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.curveToQuadratic;
    }

    public float getControlX() {
        return controlX;
    }

    public float getControlY() {
        return controlY;
    }

    @Override
    public void addTo(Path path) {
        path.quadTo(controlX, controlY, x, y);
    }

    @Override
    public String toSvgString() {
        return "Q " + format(controlX) + " " + format(controlY) + " " + format(x) + " " + format(y);
    }

    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        controlX += dx;
        controlY += dy;
    }

    @Override
    public void scale(float s) {
        super.scale(s);
        controlX *= s;
        controlY *= s;
    }
}
