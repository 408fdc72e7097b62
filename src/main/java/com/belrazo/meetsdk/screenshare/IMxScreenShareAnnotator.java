package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;

public interface IMxScreenShareAnnotator {
    void start();

    void stop();

    void cancel();

    void setType(MxAnnotationToolProvider.MxAnnotationType type);

    void setColor(int color);

    void setStrokeWidth(float strokeWidth);

    void undo();

    void redo();
}
