package com.belrazo.binder.ui.annotation.pageview.common;

import android.view.MotionEvent;

/**
 * Detects a two-finger rotation and reports the angle turned since the second finger went down.
 */
public class RotationGestureDetector {
    private static final int INVALID_POINTER_ID = -1;
    private final OnRotationGestureListener listener;
    private float startX1, startY1, startX2, startY2;
    private int pointerId1 = INVALID_POINTER_ID;
    private int pointerId2 = INVALID_POINTER_ID;
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    /** Degrees, positive clockwise. */
    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerId2 = event.getPointerId(event.getActionIndex());
                int startIndex1 = event.findPointerIndex(pointerId1);
                int startIndex2 = event.findPointerIndex(pointerId2);
                if (startIndex1 < 0 || startIndex2 < 0) break;
                startX1 = event.getX(startIndex1);
                startY1 = event.getY(startIndex1);
                startX2 = event.getX(startIndex2);
                startY2 = event.getY(startIndex2);
                angle = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerId1 != INVALID_POINTER_ID && pointerId2 != INVALID_POINTER_ID) {
                    int index1 = event.findPointerIndex(pointerId1);
                    int index2 = event.findPointerIndex(pointerId2);
                    if (index1 < 0 || index2 < 0) break;
                    angle = angleBetweenLines(startX1, startY1, startX2, startY2,
                            event.getX(index1), event.getY(index1), event.getX(index2), event.getY(index2));
                    if (listener != null) {
                        listener.OnRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pointerId1 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upId = event.getPointerId(event.getActionIndex());
                if (upId == pointerId1) {
                    pointerId1 = pointerId2;
                    pointerId2 = INVALID_POINTER_ID;
                } else if (upId == pointerId2) {
                    pointerId2 = INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pointerId1 = INVALID_POINTER_ID;
                pointerId2 = INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    private static float angleBetweenLines(float x1, float y1, float x2, float y2,
                                           float nx1, float ny1, float nx2, float ny2) {
        double a1 = Math.atan2(y2 - y1, x2 - x1);
        double a2 = Math.atan2(ny2 - ny1, nx2 - nx1);
        float a = (float) Math.toDegrees(a2 - a1) % 360;
        if (a < -180f) a += 360f;
        if (a > 180f) a -= 360f;
        return a;
    }

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }
}
