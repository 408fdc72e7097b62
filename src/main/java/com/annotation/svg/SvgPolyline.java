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
 * Connected points, written back as &lt;polyline points="x,y x,y ..."/&gt;.
 */
public class SvgPolyline extends SvgElement {
    protected List<PointF> points = new ArrayList<>();

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        points = new ArrayList<>();
        for (PointF p : ((SvgPolyline) other).points) {
            points.add(new PointF(p.x, p.y));
        }
    }

    @Override
    public ElementType getType() {
        return ElementType.svgPolyline;
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return points;
    }

    protected boolean isClosed() {
        return false;
    }

    @Override
    public void computeBounds() {
        Path p = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == 0) {
                p.moveTo(point.x, point.y);
            } else {
                p.lineTo(point.x, point.y);
            }
        }
        if (isClosed() && !points.isEmpty()) {
            p.close();
        }
        path = p;
        setPath(p);
    }

    @Override
    public void drawShape(Canvas canvas) {
        if (!isSelectable()) return;
        computeBounds();
        if (isClosed()) {
            Paint fillPaint = createFillPaint();
            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }
        }
        Paint strokePaint = createStrokePaint();
        if (strokePaint != null) {
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        for (PointF p : points) {
            p.offset(dx, dy);
        }
        computeBounds();
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        for (PointF p : points) {
            p.set(p.x * scale, p.y * scale);
        }
        computeBounds();
    }

    protected String getTagNameForSvg() {
        return "polyline";
    }

    @Override
    public String toSvgString() {
        return String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:round;\"",
                isClosed() && getFillColor() != null ? StyleMap.toRgbString(getFillColor()) : "none",
                StyleMap.toRgbString(getStrokeColor()), getAlpha() / 255.0, (int) getStrokeWidth(),
                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt");
    }

    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder("<").append(getTagNameForSvg()).append(" points=\"");
        for (int i = 0; i < points.size(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format(Locale.US, "%.1f,%.1f", points.get(i).x, points.get(i).y));
        }
        sb.append("\" ").append(toSvgString()).append(" />");
        return sb.toString();
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Points;
    }
}
