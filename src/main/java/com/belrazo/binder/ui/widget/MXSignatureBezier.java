package com.belrazo.binder.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A cubic Bezier piece of a signature stroke, drawn with a width that goes from the start width
 * to the end width.
 */
public class MXSignatureBezier {
    private final MXSignaturePoint p0, p1, p2, p3;
    private int color;

    public MXSignatureBezier(MXSignaturePoint p0, MXSignaturePoint p1, MXSignaturePoint p2, MXSignaturePoint p3) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Draws the curve as short round-capped segments, one every pixel or so of its length. */
    public void draw(Canvas canvas, Paint paint, float startWidth, float endWidth) {
        float originalWidth = paint.getStrokeWidth();
        Paint.Style originalStyle = paint.getStyle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        int steps = Math.max(1, (int) (p0.distanceTo(p1) + p1.distanceTo(p2) + p2.distanceTo(p3)));
        float lastX = p0.x, lastY = p0.y;
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps, u = 1 - t;
            float x = u * u * u * p0.x + 3 * u * u * t * p1.x + 3 * u * t * t * p2.x + t * t * t * p3.x;
            float y = u * u * u * p0.y + 3 * u * u * t * p1.y + 3 * u * t * t * p2.y + t * t * t * p3.y;
            paint.setStrokeWidth(startWidth + (endWidth - startWidth) * t);
            canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
        }
        paint.setStrokeWidth(originalWidth);
        paint.setStyle(originalStyle);
    }

    /** A touch point of a stroke, with its time in milliseconds. */
    public static class MXSignaturePoint {
        public final float x;
        public final float y;
        public final long time;
        private final boolean startPoint;
        private boolean endPoint;

        public MXSignaturePoint(float x, float y, long time, boolean startPoint, boolean endPoint) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }

        public boolean isStartPoint() {
            return startPoint;
        }

        public boolean isEndPoint() {
            return endPoint;
        }

        /** Marks the point as the last of its stroke. */
        public void setEndPoint() {
            endPoint = true;
        }

        public float distanceTo(MXSignaturePoint other) {
            return (float) Math.hypot(x - other.x, y - other.y);
        }

        /** Pixels per millisecond from other to this point; 0 when no time passed. */
        public float velocityFrom(MXSignaturePoint other) {
            long dt = time - other.time;
            return dt > 0 ? distanceTo(other) / dt : 0;
        }
    }
}
