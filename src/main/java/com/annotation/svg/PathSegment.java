package com.annotation.svg;

import android.graphics.Path;

import java.io.Serializable;
import java.util.Locale;

/**
 * One command of a path, with absolute coordinates; x and y are its end point.
 */
public abstract class PathSegment implements Serializable, Cloneable {

    public enum SegmentType {
        moveTo, lineTo, curveToCubic, curveToQuadratic, arcTo, closePath
    }

    protected float x;
    protected float y;

    public abstract SegmentType getType();

    public SegmentType getSegmentType() {
        return getType();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** Adds this command to an Android path. */
    public abstract void addTo(Path path);

    /** The command in SVG path data, e.g. "L 10 20". */
    public abstract String toSvgString();

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public void scale(float s) {
        x *= s;
        y *= s;
    }

    public PathSegment copy() {
        try {
            return (PathSegment) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    static String format(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
