package com.annotation.svg;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Elliptical arc to (x, y), as in SVG's A command. The start point is the end of the segment
 * before it, which addTo reads from the path's last point.
 */
public class ArcToSegment extends PathSegment {
    private float rx, ry, rotation;
    private boolean largeArc, sweep;
    private transient float startX, startY;

    public ArcToSegment(float x, float y, float rx, float ry, float rotation, boolean largeArc, boolean sweep) {
        this.x = x;
        this.y = y;
        this.rx = rx;
        this.ry = ry;
        this.rotation = rotation;
        this.largeArc = largeArc;
        this.sweep = sweep;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.arcTo;
    }

    void setStart(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * Converts the end-point form to centre and angles (SVG 1.1, appendix F.6.5); the rotation of
     * the ellipse is not drawn.
     */
    @Override
    public void addTo(Path path) {
        float a = Math.abs(rx), b = Math.abs(ry);
        if (a == 0 || b == 0 || (startX == x && startY == y)) {
            path.lineTo(x, y);
            return;
        }
        double x1 = (startX - x) / 2.0, y1 = (startY - y) / 2.0;
        double lambda = x1 * x1 / (a * a) + y1 * y1 / (b * b);
        if (lambda > 1) {
            a *= Math.sqrt(lambda);
            b *= Math.sqrt(lambda);
        }
        double num = a * a * b * b - a * a * y1 * y1 - b * b * x1 * x1;
        double den = a * a * y1 * y1 + b * b * x1 * x1;
        double coef = Math.sqrt(Math.max(0, num / den)) * (largeArc == sweep ? -1 : 1);
        double cx1 = coef * a * y1 / b, cy1 = -coef * b * x1 / a;
        double cx = cx1 + (startX + x) / 2.0, cy = cy1 + (startY + y) / 2.0;
        double start = Math.toDegrees(Math.atan2((y1 - cy1) / b, (x1 - cx1) / a));
        double end = Math.toDegrees(Math.atan2((-y1 - cy1) / b, (-x1 - cx1) / a));
        double sweepAngle = end - start;
        if (sweep && sweepAngle < 0) {
            sweepAngle += 360;
        } else if (!sweep && sweepAngle > 0) {
            sweepAngle -= 360;
        }
        RectF oval = new RectF((float) (cx - a), (float) (cy - b), (float) (cx + a), (float) (cy + b));
        path.arcTo(oval, (float) start, (float) sweepAngle);
    }

    @Override
    public String toSvgString() {
        return "A " + format(rx) + " " + format(ry) + " " + format(rotation) + " " + (largeArc ? 1 : 0) + " "
                + (sweep ? 1 : 0) + " " + format(x) + " " + format(y);
    }

    @Override
    public void scale(float s) {
        super.scale(s);
        rx *= s;
        ry *= s;
    }
}
