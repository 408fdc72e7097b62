package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message at a time from the microphone into an .m4a file in the record
 * folder (the temp folder unless set). stop(true) throws the recording away.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static AudioRecorder instance;

    private MediaRecorder recorder;
    private String recordPath;
    private String recordAbsPath;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setRecordPath(String folder) {
        this.recordPath = folder;
    }

    /**
     * Picks the file of the next recording.
     */
    public void createFilePath() {
        String folder = recordPath != null ? recordPath : ApplicationDelegate.getTempFolder();
        recordAbsPath = new File(folder, "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
    }

    public String getRecordAbsPath() {
        return recordAbsPath;
    }

    /**
     * @return whether the recording started
     */
    public boolean start() {
        if (recordAbsPath == null) {
            createFilePath();
        }
        stop(false);
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordAbsPath);
            recorder.prepare();
            recorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start(): {}", e.getMessage());
            recorder.release();
            recorder = null;
            return false;
        }
    }

    /**
     * @param cancel true to delete what was recorded
     */
    public void stop(boolean cancel) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was taken: the file is unusable
                cancel = true;
            }
            recorder.release();
            recorder = null;
        }
        if (cancel && recordAbsPath != null) {
            new File(recordAbsPath).delete();
            recordAbsPath = null;
        }
    }
}
