// Stands in for the native screen-share library's screen capture (com.belrazo.mxds): remembers the shared
// view, the views left out and the paused state. No frames are taken.
package com.belrazo.mxds;

import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MXDSCaptureProvider {

    public interface OnDSCaptureEventListener {
        void OnScreenCaptured(int width, int height, ByteBuffer buffer);
    }

    private final OnDSCaptureEventListener listener;
    private View sharedView;
    private boolean paused;
    private int networkBufferedSize;
    private final List<String> ignoredViews = new ArrayList<>();

    public MXDSCaptureProvider(OnDSCaptureEventListener listener) {
        this.listener = listener;
    }

    public void startCapture(View view) {
        sharedView = view;
        paused = false;
    }

    public void stopCapture() {
        sharedView = null;
    }

    public void setCapturePaused(boolean pause) {
        paused = pause;
    }

    public void setIgnoredViews(List<String> viewClasses) {
        ignoredViews.clear();
        if (viewClasses != null) {
            ignoredViews.addAll(viewClasses);
        }
    }

    public void setNetworkBufferedSize(int size) {
        networkBufferedSize = size;
    }

    public boolean isCapturing() {
        return sharedView != null && !paused;
    }
}
