package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.view.View;
import com.google.android.cameraview.CameraView;

/**
 * Records a clip of the screen or camera with the voice.
 */
public interface BelrazoClipClient {
    void startRecording(String outputPath);

    void stopRecording();

    void setOnRecordListener(OnRecordListener onRecordListener);

    void setRecordedView(View recordedView);

    void pauseRecording();

    void resumeRecording();

    void setCameraView(CameraView cameraView);

    boolean isRecordingStarted();

    long getRecordingFileSize();

    boolean isRecordingPaused();

    /** Told how a recording goes. */
    interface OnRecordListener {
        void onRecordStarted();

        void onRecordStopped(String path, long startTime);

        void onRecordPaused();

        void onRecordResumed();

        void onRecordError();

        /** The picture laid over the recorded frames, or null. */
        Bitmap onCreateVideoWatermark(Bitmap recordBitmap);
    }
}
