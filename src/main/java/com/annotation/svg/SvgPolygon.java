package com.annotation.svg;

/**
 * A closed polyline, written back as &lt;polygon&gt;.
 */
public class SvgPolygon extends SvgPolyline {

    @Override
    public ElementType getType() {
        return ElementType.svgPolygon;
    }

    @Override
    protected boolean isClosed() {
        return true;
    }

    @Override
    protected String getTagNameForSvg() {
        return "polygon";
    }
}
