package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A straight line from (x1, y1) to (x2, y2); the line tool sets its start and end.
 */
public class SvgLine extends SvgElement {
    private float x1, y1, x2, y2;

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        SvgLine line = (SvgLine) other;
        x1 = line.x1;
        y1 = line.y1;
        x2 = line.x2;
        y2 = line.y2;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgLine;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public void setStartX(float x) {
        this.x1 = x;
    }

    public void setStartY(float y) {
        this.y1 = y;
    }

    public void setEndX(float x) {
        this.x2 = x;
    }

    public void setEndY(float y) {
        this.y2 = y;
    }

    @Override
    public void computeBounds() {
        Path p = new Path();
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
        path = p;
        setPath(p);
    }

    @Override
    public void drawShape(Canvas canvas) {
        if (!isSelectable()) return;
        Paint strokePaint = createStrokePaint();
        if (strokePaint != null) {
            canvas.drawLine(x1, y1, x2, y2, strokePaint);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        x1 += dx;
        y1 += dy;
        x2 += dx;
        y2 += dy;
        computeBounds();
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        x1 *= scale;
        y1 *= scale;
        x2 *= scale;
        y2 *= scale;
        computeBounds();
    }

    @Override
    public List<PointF> getHandlePoints() {
        List<PointF> points = new ArrayList<>(2);
        points.add(new PointF(x1, y1));
        points.add(new PointF(x2, y2));
        return points;
    }

    /** Moves the end whose handle was hit to (x, y). */
    @Override
    public void movePoint(float x, float y) {
        if (selectedHandle == null) return;
        if (selectedHandle.x == x1 && selectedHandle.y == y1) {
            x1 = x;
            y1 = y;
        } else if (selectedHandle.x == x2 && selectedHandle.y == y2) {
            x2 = x;
            y2 = y;
        }
        selectedHandle.set(x, y);
        computeBounds();
    }

    @Override
    public String toSvgString() {
        return String.format(Locale.US, "style=\"stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;\"",
                StyleMap.toRgbString(getStrokeColor()), getAlpha() / 255.0, (int) getStrokeWidth(),
                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt");
    }

    @Override
    public String getSummary() {
        return String.format(Locale.US, "<line x1=\"%.0f\" y1=\"%.0f\" x2=\"%.0f\" y2=\"%.0f\" ", x1, y1, x2, y2)
                + toSvgString() + " />";
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Line;
    }
}
