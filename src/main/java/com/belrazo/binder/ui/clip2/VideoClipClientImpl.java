/*
 * Records a view's content as a series of numbered MP4 segments and joins them into one output
 * file. startRecording sizes the video from the camera profile and the view, then has the
 * RecordService write segment files, while pause and resume close and open segments. stopRecording
 * records a short clip of a listener-supplied watermark bitmap drawn onto a MediaRecorder surface,
 * and doneRecording then concatenates every segment with mp4parser. The videoClips list,
 * outputPath, the recording flag and the handler-driven frameTask are shared across these steps,
 * so setRecordedView, setRecordService and setOnRecordListener must be called before
 * startRecording.
 */
package com.belrazo.binder.ui.clip2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.google.android.cameraview.CameraView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Segment files are named by their position in videoClips inside getRecordDir, so the list size
 * decides the name of the next file and which files doneRecording deletes.
 */
public class VideoClipClientImpl implements BelrazoClipClient {

    private static final String TAG = VideoClipClientImpl.class.getSimpleName();

    /**
     * Path of the segment being written, i.e. getRecordDir()/N.mp4 where N is videoClips.size()
     * when the segment began.
     */
    private String outputPath;

    private MediaRecorder recorder;

    private Context context;

    private View recordedView;

    private OnRecordListener listener;

    private int videoWidth;

    private int videoHeight;

    /**
     * Shrink factor applied to the view size, reset to 1.0 on every fresh start.
     */
    private float scale = 1.0f;

    /**
     * Starts at 10 and is only ever lowered, down to the camera profile rate; it also sets the
     * length of the watermark clip (frameRate / 2 frames).
     */
    int frameRate = 10;

    /**
     * Finished segment paths in recording order; they are concatenated in this order.
     */
    private List<String> videoClips = new ArrayList<>();

    private boolean recording = false;

    /**
     * Input surface of the watermark MediaRecorder that frameTask draws onto.
     */
    Surface surface;

    /**
     * Built with no Looper argument, so frameTask runs on the thread that constructed this object.
     */
    Handler handler = new Handler();

    Bitmap watermark;

    private boolean paused;

    private long startTime;

    /**
     * Stays true until a watermark is requested; then it records whether the listener returned a
     * bitmap.
     */
    private boolean hasWatermark = true;

    private final int rotation;

    private RecordService recordService;

    /**
     * Final joined file, set only when startRecording receives a non-null path.
     */
    private String outputFile;

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRecordedView(View view) {
        this.recordedView = view;
    }


    public VideoClipClientImpl(Context context, int rotation) {
        this.context = context;
        this.rotation = rotation;
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startRecording(String fileUrl) {
        // set parameters
        if (fileUrl != null) {
            // In portrait the profile's width and height are swapped, so a 1920x1080 profile gives
            // a 1080x1920 target.
            boolean isLandscape = context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            // If no high-quality profile exists, 640x480 at 30 fps is assumed.
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            int cameraWidth = profile != null ? profile.videoFrameWidth : 640;
            int cameraHeight = profile != null ? profile.videoFrameHeight : 480;
            int cameraFrameRate = profile != null ? profile.videoFrameRate : 30;
            Log.d(TAG, "CamcorderProfile: cameraWidth = " + cameraWidth + ", cameraHeight = "
                    + cameraHeight + ", cameraFrameRate = " + cameraFrameRate
                    + ", isLandscape = " + isLandscape);

            RecordingInfo info;
            if (isLandscape) {
                info = new RecordingInfo(cameraWidth, cameraHeight, cameraFrameRate);
            } else {
                info = new RecordingInfo(cameraHeight, cameraWidth, cameraFrameRate);
            }

            scale = 1.0f;
            int recordedWidth = recordedView.getWidth();
            int recordedHeight = recordedView.getHeight();

            // If the view is larger than the camera resolution, scale the recording parameters down
            if (recordedWidth > info.width ||
                    recordedHeight > info.height ||
                    recordedHeight > info.width ||
                    recordedWidth > info.height) {
                // Scale drops in 0.1 steps until each view side fits both target sides. Example: a
                // 1000x2000 view and a 1080x1920 target stop at about 0.5, giving 500x1000 after
                // even rounding.
                do {
                    scale -= 0.1f;
                } while (recordedWidth * scale > info.width ||
                        recordedHeight * scale > info.height ||
                        recordedWidth * scale > info.height ||
                        recordedHeight * scale > info.width);
            }

            videoWidth = (int) (recordedWidth * scale);
            videoHeight = (int) (recordedHeight * scale);

            // Make the width and height even numbers.
            if (videoWidth % 2 == 1) {
                // Odd sizes are rounded up by one, e.g. 499 becomes 500, so the result can exceed
                // view × scale by a pixel.
                videoWidth += 1;
            }
            if (videoHeight % 2 == 1) {
                videoHeight += 1;
            }

            // Brings frameRate down to the camera rate only when the camera rate is lower.
            if (frameRate > info.frameRate) {
                do {
                    frameRate--;
                } while (frameRate > info.frameRate);
            }

            Log.d(TAG, "Record parameters: mScale = " + scale +
                    ", mVideoWidth = " + videoWidth +
                    ", mVideoHeight = " + videoHeight +
                    ", mFrameRate = " + frameRate);

            // A resume passes null, keeping this destination and the size and rate computed above.
            outputFile = fileUrl;
        }

        // A resume reuses the earlier parameters; onRecordStarted fires only for a fresh start,
        // since resumeRecording sends its own callback.
        boolean success = recordNow(false);
        if (fileUrl != null && success && listener != null) {
            listener.onRecordStarted();
        }
    }

    /**
     * With false, the record service writes the next numbered segment. With true, a watermark clip
     * is recorded, and the whole recording is then joined either after its frames are drawn or at
     * once if the listener gives no watermark. On failure it returns false and calls
     * onRecordError.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean recordNow(boolean isForWaterMark) {
        Log.i(TAG, "recordNow: isForWaterMark={}", isForWaterMark);
        boolean success = true;
        if (isForWaterMark) {
            try {
                // A watermark is reused only while unrecycled; frameTask recycles it at the end,
                // so each stop builds a new one.
                if (watermark == null || watermark.isRecycled()) {
                    Bitmap lastFrame = getLastFrame();
                    if (lastFrame == null) {
                        // create a transparent image
                        Log.w(TAG, "recordWaterMark: create an empty bitmap!");
                        // With no segments to sample, a transparent frame of the video size is
                        // handed to the listener.
                        lastFrame = Bitmap.createBitmap(videoWidth, videoHeight,
                                Bitmap.Config.ARGB_8888);
                        lastFrame.eraseColor(0);
                    }

                    // The listener is used without a null check here, so it must be set before
                    // stopRecording.
                    watermark = listener.onCreateVideoWatermark(lastFrame);
                    hasWatermark = watermark != null;
                }
                Log.i(TAG, "recordWaterMark: mHasWaterMark={}", hasWatermark);

                if (!hasWatermark) {
                    doneRecording();
                } else {
                    recorder = new MediaRecorder();
                    recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setVideoFrameRate(frameRate);
                    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    recorder.setVideoSize(videoWidth, videoHeight);
                    recorder.setVideoEncodingBitRate(500000);

                    // The watermark takes the next index, e.g. after 0.mp4 and 1.mp4 it writes
                    // 2.mp4.
                    outputPath = getRecordDir() + "/" + videoClips.size() + ".mp4";
                    FileUtils.deleteQuietly(new File(outputPath));
                    Log.d(TAG, "Write to " + outputPath);
                    recorder.setOutputFile(outputPath);

                    recorder.prepare();
                    // For a SURFACE source, the surface can only be fetched after prepare and
                    // before frames are drawn.
                    surface = recorder.getSurface();
                    recorder.start();


                    // startTime is reported to onRecordStopped, and recording = true makes
                    // finishSegment append this clip.
                    startTime = System.currentTimeMillis();
                    recording = true;
                    // Each run draws the watermark full-frame at the origin and reposts itself
                    // until frameCount reaches frameRate / 2. At 10 fps that is 5 frames 100 ms
                    // apart; at 1 fps it stops after the first frame.
                    frameTask = new Runnable() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        public final void run() {
                            // Draw the watermark frame directly onto the recorder's input surface
                            frameCount++;
                            if (watermark != null) {
                                Log.d(TAG, "watermark is created");
                                Canvas canvas = surface.lockCanvas(null);
                                canvas.drawBitmap(watermark, 0, 0, null);
                                surface.unlockCanvasAndPost(canvas);
                            }
                            // Queue up the next frame.
                            if (frameCount < frameRate / 2) {
                                handler.postDelayed(frameTask, (1000 / frameRate));
                            } else {
                                try {
                                    if (recorder != null) {
                                        // stop can throw, for example when too few frames arrived,
                                        // so every Throwable is caught and reset and release still
                                        // run.
                                        recorder.stop();
                                    }
                                } catch (Throwable throwable) {
                                    Log.e(TAG, "Error when stop recorder.", throwable);
                                } finally {
                                    if (recorder != null) {
                                        recorder.reset();
                                        recorder.release();
                                        recorder = null;
                                    }
                                }
                                // Recycling here forces the next stop to build a fresh watermark,
                                // as checked above.
                                if (watermark != null && !watermark.isRecycled()) {
                                    watermark.recycle();
                                }
                                // finishSegment must run first: it appends this clip, which
                                // doneRecording then treats as the watermark file.
                                finishSegment();
                                doneRecording();
                            }
                        }
                    };
                    // The first frame is drawn immediately; later ones follow at 1000 / frameRate
                    // ms.
                    handler.post(frameTask);
                }
            } catch (IOException e) {
                Log.e(TAG, "recordWaterMark: ", e);
                // Releases a recorder left half-configured when prepare fails.
                if (recorder != null) {
                    recorder.reset();
                    recorder.release();
                    recorder = null;
                }
                success = false;
            }
        } else {
            try {
                // setRecordService must be called before starting or resuming; otherwise the error
                // callback fires.
                if (recordService == null) {
                    throw new IllegalStateException("Record service is not started!");
                }
                outputPath = getRecordDir() + "/" + videoClips.size() + ".mp4";
                FileUtils.deleteQuietly(new File(outputPath));
                // Rotation comes unchanged from the constructor.
                recordService.setConfig(videoWidth, videoHeight, rotation, frameRate);
                recordService.startRecord(outputPath);
                recording = true;
            } catch (IllegalStateException e) {
                Log.e(TAG, "recordScreen: ", e);
                success = false;
            }
        }

        Log.i(TAG, "recordNow: success={}", success);
        if (!success && listener != null) {
            listener.onRecordError();
        }

        return success;
    }


    /**
     * Returns a frame near the end of the latest segment. For a 3500 ms clip it tries 3.5 s, then
     * 2.5, 1.5, 0.5 and -0.5 s (microseconds), stopping at the first hit or once f ≤ 0. If every
     * try fails it falls back to the retriever's default frame; with no segments it returns null.
     */
    private Bitmap getLastFrame() {
        if (videoClips != null && !videoClips.isEmpty()) {
            Bitmap bitmap;
            String filePath = videoClips.get(videoClips.size() - 1);
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(filePath);
            long duration = 0;
            try {
                // A missing duration makes parseLong throw NumberFormatException, leaving duration
                // at 0 so the search starts at time zero.
                duration = Long.parseLong(media
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            float f = duration / 1000f;
            // Step back one second at a time until a frame is found
            bitmap = media.getFrameAtTime((int) (f * 1000 * 1000));
            while (bitmap == null) {
                f -= 1;
                bitmap = media.getFrameAtTime((int) (f * 1000 * 1000));
                if (f <= 0) {
                    break;
                }
            }

            if (bitmap == null) {
                bitmap = media.getFrameAtTime();
            }
            try {
                media.release();
            } catch (Exception e) {
                Log.e(TAG, "getLastFrame: ", e);
            }
            return bitmap;
        }

        Log.w(TAG, "getLastFrame: no recorded video list!");
        return null;
    }

    /**
     * Pending watermark runnable, cleared by finishSegment.
     */
    Runnable frameTask;

    /**
     * Frames drawn in the current watermark clip; reset to 0 by finishSegment.
     */
    int frameCount;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void finishSegment() {
        if (recording) {
            handler.removeCallbacks(frameTask);
            frameTask = null;
            if (recordService != null) {
                recordService.stopRecord();
            }

            videoClips.add(outputPath);
            recording = false;
            frameCount = 0;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopRecording() {
        paused = false;

        finishSegment();
        recordNow(true);
    }

    /**
     * With a watermark, the last clip is listed five more times, so [0,1,2] becomes eight entries
     * showing 2.mp4 six times. Audio and video tracks are each appended across all entries in
     * order and written to outputFile.
     */
    final void doneRecording() {
        try {
            if (videoClips.size() > 0) {
                if (hasWatermark) {
                    // Repeat the last (watermark) clip five times
                    String watermarkFile = videoClips.get(videoClips.size() - 1);
                    for (int i = 0; i < 5; i++) {
                        videoClips.add(watermarkFile);
                    }
                }

                List<Movie> videoPieces = new ArrayList<Movie>(videoClips.size());
                for (String url : videoClips) {
                    Log.i(TAG, "doneRecording: url={}", url);
                    videoPieces.add(MovieCreator.build(url));
                }

                List<Track> videoTracks = new LinkedList<Track>();
                List<Track> audioTracks = new LinkedList<Track>();

                for (Movie movie : videoPieces) {
                    for (Track track : movie.getTracks()) {
                        // Tracks are sorted by their MP4 handler type; any other handler is
                        // dropped.
                        if (track.getHandler().equals("soun")) {
                            audioTracks.add(track);
                        }
                        if (track.getHandler().equals("vide")) {
                            videoTracks.add(track);
                        }
                    }
                }

                Movie result = new Movie();

                if (!audioTracks.isEmpty()) {
                    result.addTrack(new AppendTrack(audioTracks
                            .toArray(new Track[audioTracks.size()])));
                }

                if (!videoTracks.isEmpty()) {
                    result.addTrack(new AppendTrack(videoTracks
                            .toArray(new Track[videoTracks.size()])));
                }

                Container out = new DefaultMp4Builder().build(result);

                // IOException from parsing or writing skips the cleanup below, leaving the segment
                // files and list in place.
                FileChannel fc = new RandomAccessFile(outputFile, "rw").getChannel();
                try {
                    Log.d(TAG, "Write to " + outputFile);
                    out.writeContainer(fc);
                } finally {
                    fc.close();
                }

                // Delete temp video files.
                for (int i = 0; i < videoClips.size(); i++) {
                    String path = getRecordDir() + "/" + String.valueOf(i) + ".mp4";
                    FileUtils.deleteQuietly(new File(path));
                }
                videoClips.clear();

                // startTime was set when the watermark recorder started; without a watermark it
                // keeps an earlier value, or 0.
                listener.onRecordStopped(outputFile, startTime);
            } else {
                // No segments means no file: the listener gets null and 0.
                listener.onRecordStopped(null, 0);
                Log.e(TAG, "mVideoClips.size() <=0");
            }
        } catch (IOException e) {
            Log.e(TAG, "Error when build audio track", e);
            if (listener != null) {
                listener.onRecordError();
            }
        }
    }

    @Override
    public void pauseRecording() {
        paused = true;

        finishSegment();
        if (listener != null) {
            listener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        paused = false;
        startRecording(null);
        if (listener != null) {
            listener.onRecordResumed();
        }
    }

    @Override
    public boolean isRecordingStarted() {
        return recording || paused;
    }

    @Override
    public boolean isRecordingPaused() {
        return paused;
    }

    @Override
    public long getRecordingFileSize() {
        long result = 0;
        for (String clip : videoClips) {
            File file = new File(clip);
            if (file.exists()) {
                result += file.length();
            }
        }

        if (recording) {
            File file = new File(outputPath);
            if (file.exists()) {
                result += file.length();
            }
        }

        return result + (long) (videoHeight * videoWidth) * 4 * 3 / 100;
    }

    @Override
    public void setCameraView(CameraView cameraView) {
    }

    /**
     * Return the file dir to store recorded files.
     *
     * @return File path.
     */
    private static String getRecordDir() {
        // ScreenRecord under the external storage root; the N.mp4 names in recordNow and the
        // deletion loop in doneRecording both depend on it. Returns null if storage is not mounted
        // or the folder cannot be made.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + "ScreenRecord";

            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }
            return path;
        }

        return null;
    }

    public void setRecordService(RecordService recordService) {
        this.recordService = recordService;
    }

    /**
     * Target capture size, already in screen orientation, plus the camera frame rate; used only by
     * startRecording.
     */
    static final class RecordingInfo {
        final int width;
        final int height;
        final int frameRate;

        RecordingInfo(int width, int height, int frameRate) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
        }

        @Override
        public final String toString() {
            return "RecordingInfo{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    '}';
        }
    }
}
