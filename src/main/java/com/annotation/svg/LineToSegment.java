package com.annotation.svg;

import android.graphics.Path;

public class LineToSegment extends PathSegment {

    public LineToSegment(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.lineTo;
    }

    @Override
    public void addTo(Path path) {
        path.lineTo(x, y);
    }

    @Override
    public String toSvgString() {
        return "L " + format(x) + " " + format(y);
    }
}
