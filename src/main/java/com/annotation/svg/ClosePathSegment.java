package com.annotation.svg;

import android.graphics.Path;

public class ClosePathSegment extends PathSegment {

    @Override
    public SegmentType getType() {
        return SegmentType.closePath;
    }

    @Override
    public void addTo(Path path) {
        path.close();
    }

    @Override
    public String toSvgString() {
        return "Z";
    }
}
