/*
 * Declares the screen-share contract of the meeting SDK on top of ScreenShareProvider. Callers
 * register listeners for the connecting, connected, paused and resumed states and for the stop
 * event. They build and attach the views that show a share, pause and resume it with or without
 * audio, and send annotation events. The nested enums carry the numeric codes for annotation kinds
 * and share states, and ScreenShareStatus maps a raw code back to a constant.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.ViewGroup;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;

import java.util.List;

public interface MxScreenShareProvider extends ScreenShareProvider {

    /**
     * Annotation event kinds with fixed numeric codes; codes 6 to 10 are unassigned, so the point,
     * rectangle and ellipse kinds start at 11.
     */
    enum DSAnnotationType {
        DS_ANNOTATIONEVENT_NONE(0),
        DS_ANNOTATIONEVENT_INDICATOR(1),
        DS_ANNOTATIONEVENT_ERASER(2),
        DS_ANNOTATIONEVENT_REDO(3),
        DS_ANNOTATIONEVENT_UNDO(4),
        DS_ANNOTATIONEVENT_CLEAR(5),
        DS_ANNOTATIONEVENT_STROKE_POINTS(11),
        DS_ANNOTATIONEVENT_FILL_POINTS(12),
        DS_ANNOTATIONEVENT_STROKE_RECTANGLE(13),
        DS_ANNOTATIONEVENT_FILL_RECTANGLE(14),
        DS_ANNOTATIONEVENT_STROKE_ELLIPSE(15),
        DS_ANNOTATIONEVENT_FILL_ELLIPSE(16);

        private int value;

        private DSAnnotationType(int value) {
            this.value = value;
        }

        /**
         * Package-private, so only code in this package can read the raw code; for example
         * DS_ANNOTATIONEVENT_FILL_ELLIPSE gives 16.
         */
        final int getValue() {
            return this.value;
        }
    }

    public interface MxOnScreenShareEventListener {
        public void onScreenShareConnecting(ScreenShareProvider ssProvider);

        public void onScreenShareConnected(ScreenShareProvider ssProvider);

        public void onScreenSharePaused(ScreenShareProvider ssProvider);

        public void onScreenShareResumed(ScreenShareProvider ssProvider);
    }


    public interface OnLifeCycleEventListener {
        void onScreenShareStopped();
    }

    public enum ScreenShareStatus {
        /**
         * The codes are spaced unevenly (0, 10, 20, 25) and stored as long, although the
         * constructor takes an int.
         */
        Stopped(0), Started(10), Paused(20), Resumed(25);
        private long value;

        ScreenShareStatus(int v) {
            value = v;
        }

        public final long getValue() {
            return this.value;
        }

        /**
         * Overloads the generated valueOf(String) with a linear scan over the constants. An
         * unknown code falls back to Stopped instead of throwing, so valueOf(15) and valueOf(0)
         * both return Stopped.
         */
        public final static ScreenShareStatus valueOf(long v) {
            for (ScreenShareStatus e : values()) {
                if (e.getValue() == v)
                    return e;
            }
            return Stopped;
        }
    }

    public void setScreenShareEventListener(MxOnScreenShareEventListener eventListener);

    public void setIgnoreViews(List<String> ignoredViews);

    public ViewGroup createScreenShareView(Context context);

    public Bitmap getMonitorBitmap();

    /**
     * Pause screen share.
     *
     * @param callback the ApiCallback to return the result
     */
    public void pauseShare(boolean withAudio, ApiCallback<Void> callback);

    public void resumeShare(boolean withAudio, ApiCallback<Void> callback);

    public void refreshSharingInfo();

    public void init();

    public void cleanup();

    /**
     * Sets the ViewGroup for displaying attendee's screen share view.
     *
     * @param container the Container View Group.
     */
    public void setAttendeeViewContainer(ViewGroup container);

    /**
     * Set an IMxScreenShareAnnotator for annotating screen share.
     */
    public void setAnnotator(IMxScreenShareAnnotator annotator);

    /**
     * Get the annotator.
     */
    public IMxScreenShareAnnotator getAnnotator();

    public void setOnLifeCycleEventListener(OnLifeCycleEventListener eventListener);

    public void annoIndicator(Point indicatePoint, int color);

    void annoRedo();

    void annoUndo();

    /**
     * Erase all existing annotations.
     */
    void annoClear();

    void annoEraser(Point p);

    /**
     * Draw Annotation element
     *
     * @param type   annotation element type
     * @param color  color of the annotation
     * @param points points of the annotation element
     */
    void annoElement(DSAnnotationType type, int color, int index, List<Point> points);

}
