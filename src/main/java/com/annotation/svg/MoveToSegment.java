package com.annotation.svg;

import android.graphics.Path;

public class MoveToSegment extends PathSegment {

    public MoveToSegment(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.moveTo;
    }

    @Override
    public void addTo(Path path) {
        path.moveTo(x, y);
    }

    @Override
    public String toSvgString() {
        return "M " + format(x) + " " + format(y);
    }
}
