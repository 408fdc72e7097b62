package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A path of segments with absolute coordinates, written back as &lt;path d="..."/&gt;.
 */
public class SvgPath extends SvgElement {

    protected List<PathSegment> segments = new ArrayList<>();
    private boolean closed = false;

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        if (other instanceof SvgPath) {
            this.segments = new ArrayList<>();
            for (PathSegment segment : ((SvgPath) other).segments) {
                this.segments.add(segment.copy());
            }
            this.closed = ((SvgPath) other).closed;
            this.path = null;
        }
    }

    @Override
    public ElementType getType() {
        return ElementType.svgPath;
    }

    public void addSegment(PathSegment segment) {
        segments.add(segment);
    }

    public PathSegment getLastSegment() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    public List<PathSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<PathSegment> segments) {
        this.segments = segments;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void computeBounds() {
        Path p = new Path();
        float lastX = 0, lastY = 0;
        for (PathSegment segment : segments) {
            if (segment instanceof ArcToSegment) {
                ((ArcToSegment) segment).setStart(lastX, lastY);
            }
            segment.addTo(p);
            if (segment.getType() != PathSegment.SegmentType.closePath) {
                lastX = segment.getX();
                lastY = segment.getY();
            }
        }
        if (closed && getLastSegment() != null && getLastSegment().getType() != PathSegment.SegmentType.closePath) {
            p.close();
        }
        path = p;
        setPath(p);
    }

    @Override
    public void drawShape(Canvas canvas) {
        if (!isSelectable()) return;
        if (path == null) {
            computeBounds();
        }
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
        for (PathSegment segment : segments) {
            segment.translate(dx, dy);
        }
        computeBounds();
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        for (PathSegment segment : segments) {
            segment.scale(scale);
        }
        computeBounds();
    }

    public String getPathData() {
        StringBuilder sb = new StringBuilder();
        for (PathSegment segment : segments) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(segment.toSvgString());
        }
        if (closed && getLastSegment() != null && getLastSegment().getType() != PathSegment.SegmentType.closePath) {
            sb.append(" Z");
        }
        return sb.toString();
    }

    @Override
    public String toSvgString() {
        return String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:round;\"",
                getFillColor() == null ? "none" : StyleMap.toRgbString(getFillColor()),
                getStrokeColor() == null ? "none" : StyleMap.toRgbString(getStrokeColor()),
                getAlpha() / 255.0, (int) getStrokeWidth(), getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt");
    }

    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder("<path ");
        if (getTag() != null && getTag().length() > 0) {
            sb.append("id=\"").append(getTag()).append("\" ");
        }
        sb.append("d=\"").append(getPathData()).append("\" ");
        sb.append(toSvgString());
        sb.append(" />");
        return sb.toString();
    }

    /** The arrow that this path outlines (read back from a saved arrow). */
    public SvgArrowLine toShapeElement() {
        SvgArrowLine arrow = new SvgArrowLine();
        arrow.copyFrom(this);
        arrow.computeBounds();
        return arrow;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.None;
    }
}
