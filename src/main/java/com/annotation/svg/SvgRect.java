package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A rectangle at (x, y), with corners rounded by rx and ry.
 */
public class SvgRect extends SvgElement {
    private float x, y, width, height, rx, ry;

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        SvgRect rect = (SvgRect) other;
        x = rect.x;
        y = rect.y;
        width = rect.width;
        height = rect.height;
        rx = rect.rx;
        ry = rect.ry;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgRect;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRx() {
        return rx;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public float getRy() {
        return ry;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    @Override
    public void computeBounds() {
        Path p = new Path();
        p.addRoundRect(new RectF(x, y, x + width, y + height), rx, ry, Path.Direction.CW);
        path = p;
        setPath(p);
    }

    @Override
    public void drawShape(Canvas canvas) {
        if (!isSelectable()) return;
        if (path == null) computeBounds();
        Paint fillPaint = createFillPaint();
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        Paint strokePaint = createStrokePaint();
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
        computeBounds();
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        x *= scale;
        y *= scale;
        width *= scale;
        height *= scale;
        computeBounds();
    }

    @Override
    public List<PointF> getHandlePoints() {
        List<PointF> points = new ArrayList<>(4);
        points.add(new PointF(x, y));
        points.add(new PointF(x, y + height));
        points.add(new PointF(x + width, y + height));
        points.add(new PointF(x + width, y));
        return points;
    }

    /** Moves the corner whose handle was hit to (px, py); the opposite corner stays. */
    @Override
    public void movePoint(float px, float py) {
        if (selectedHandle == null) return;
        float fixedX = selectedHandle.x == x ? x + width : x;
        float fixedY = selectedHandle.y == y ? y + height : y;
        x = Math.min(px, fixedX);
        y = Math.min(py, fixedY);
        width = Math.abs(px - fixedX);
        height = Math.abs(py - fixedY);
        selectedHandle.set(px == x ? x : x + width, py == y ? y : y + height);
        computeBounds();
    }

    @Override
    public String toSvgString() {
        return String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;\"",
                getFillColor() == null ? "none" : StyleMap.toRgbString(getFillColor()),
                getStrokeColor() == null ? "none" : StyleMap.toRgbString(getStrokeColor()),
                getAlpha() / 255.0, (int) getStrokeWidth());
    }

    @Override
    public String getSummary() {
        return String.format(Locale.US, "<rect x=\"%.0f\" y=\"%.0f\" width=\"%.0f\" height=\"%.0f\" rx=\"%.0f\" ry=\"%.0f\" ",
                x, y, width, height, rx, ry) + toSvgString() + " />";
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Rect;
    }
}
