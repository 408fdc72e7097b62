package com.belrazo.binder.ui.clip2;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.belrazo.util.Log;

import java.io.IOException;

/**
 * Records the screen from a MediaProjection into an MP4 with microphone audio. The projection is
 * kept across recordings and stopped only in onDestroy.
 */
public class RecordService extends Service {
    private static final String logTag = "RecordService";

    /**
     * Defaults used until setConfig. frameRate stays 0 until then.
     */
    private int width = 720;
    private int height = 1280;
    private int dpi;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private boolean running;
    private int frameRate;

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        Log.i(logTag, "onCreate");
        super.onCreate();

        HandlerThread handlerThread = new HandlerThread("record_service_thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onDestroy() {
        Log.i(logTag, "onDestroy");

        super.onDestroy();

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Must be called before startRecord, which returns false while no projection is set.
     */
    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    public class RecordBinder extends Binder {
        private RecordService recordService;

        public RecordBinder() {
            recordService = RecordService.this;
        }

        public RecordService getRecordService() {
            return recordService;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Takes effect on the next startRecord; a recording in progress keeps its settings.
     */
    public void setConfig(int width, int height, int dpi, int frameRate) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.frameRate = frameRate;
    }

    public boolean startRecord(String videoPath) {
        Log.i(logTag, "startRecord: videoPath={}", videoPath);
        Log.i(logTag, "startRecord: running={}", running);

        // Refuses a second recording while one runs, and refuses to start without a projection.
        if (mediaProjection == null || running) {
            return false;
        }

        Log.i(logTag, "initRecorder: frameRate={}, width={}, height={}, videoPath={}", frameRate, width, height, videoPath);

        // MediaRecorder requires this order: sources, then output format, then file, size and
        // encoders, then prepare.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mediaRecorder.setCaptureRate(frameRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        // 500 kbps video bitrate.
        mediaRecorder.setVideoEncodingBitRate(500 * 1000);

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The recorder surface is only valid after prepare, so the virtual display must be created
        // after it. AUTO_MIRROR makes the display mirror the screen.
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "MainScreen", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);

        mediaRecorder.start();
        running = true;
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean stopRecord() {
        if (!running) {
            return false;
        }

        // Cleared first, so a later call returns false even if a release step below fails.
        running = false;
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder = null;
        }

        // Released after the recorder stops, so it stops feeding a surface that is no longer
        // recording.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        return true;
    }
}
