// Stands in for the native screen-share library's attendee view (com.belrazo.mxds): the view that shows a
// presenter's shared screen, here an empty view of the shared size with a bitmap of that size.
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;

public class MXDSAttendeeView extends FrameLayout {
    private int shareWidth;
    private int shareHeight;
    private int dataPercent;
    private final Rect cursor = new Rect();

    public MXDSAttendeeView(Context context) {
        super(context);
    }

    public ByteBuffer createMonitorBuffer(int width, int height) {
        shareWidth = width;
        shareHeight = height;
        return ByteBuffer.allocate(width * height * 4);
    }

    public ByteBuffer createCursorBuffer(int width, int height) {
        return ByteBuffer.allocate(width * height * 4);
    }

    public void renderMonitorRect(Rect rect) {
        invalidate(rect);
    }

    public void moveCursorRect(Rect rect) {
        cursor.set(rect);
        invalidate();
    }

    public void OnDSDataPercent(int percent) {
        dataPercent = percent;
    }

    public void recheckChild() {
        requestLayout();
    }

    public int getAttendeeViewWidth() {
        return shareWidth;
    }

    public int getAttendeeViewHeight() {
        return shareHeight;
    }

    public Bitmap getAttendeeBitmap() {
        if (shareWidth <= 0 || shareHeight <= 0) {
            return null;
        }
        return Bitmap.createBitmap(shareWidth, shareHeight, Bitmap.Config.ARGB_8888);
    }
}
