/*
 * Records what a view shows, with an optional live camera preview drawn over it, into MP4 clips
 * fed through a MediaRecorder input surface, then joins the clips into one output file.
 * startRecording sizes the video to fit the camcorder profile and opens a clip. While a clip
 * records, CaptureRunnable snapshots the view on the main thread into a small bitmap queue, and
 * onDataAvailable turns camera frames into bitmaps on a background thread. FrameCompositor then
 * draws both onto the recorder surface once per frame interval. Pause and resume close the current
 * clip and open a new numbered one in the cache directory; stopRecording adds a short silent
 * watermark clip, and finishRecording appends every clip's tracks into the output path.
 */
package com.belrazo.binder.ui.clip;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.google.android.cameraview.CameraView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * setCameraView registers this object as the CameraView preview callback, so camera frames arrive
 * in onDataAvailable.
 */
public class BelrazoClipClientImplForL implements CameraView.PreviewCallback, BelrazoClipClient {
    private static final String TAG = BelrazoClipClient.class.getSimpleName();
    /**
     * Encoder limits taken from the camcorder profile; in portrait startRecording swaps width and
     * height so they match the screen's orientation.
     */
    private final static class RecordingInfo {
        final int width;
        final int height;
        final int frameRate;
        RecordingInfo(int width, int height, int frameRate) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("RecordingInfo{");
            sb.append("width=").append(width);
            sb.append(", height=").append(height);
            sb.append(", frameRate=").append(frameRate);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Factor from the recorded view's pixel size to the video size. startRecording lowers it in
     * steps of 0.1; the compositor reuses it to map screen coordinates into the frame, and
     * onDataAvailable uses it to subsample compressed frames.
     */
    private float mScale = 1.0f;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Defaults to 10 fps, giving an interval of 100 ms by integer division. It is only ever
     * lowered to the profile's rate and never raised again, so a lowered rate carries into later
     * sessions.
     */
    private int mFrameRate = 10;
    private int mFrameInterval = 1000/mFrameRate;

    private MediaRecorder mMediaRecorder;
    private String mCurrentClipPath;
    private String mOutputPath;
    /**
     * Finished clip paths in recording order. A path is added only after its recorder stops
     * without error. The list's size also numbers the next clip file.
     */
    private final List<String> mVideoClips = new ArrayList<>();
    private View mRecordedView;
    /**
     * Written on the main thread and read by the background compositor, hence volatile.
     */
    private volatile Surface mSurface;
    private final Context mContext;
    /**
     * Top of the window's visible display frame, read once in the constructor. It is subtracted
     * from the camera view's screen y so that its position is measured in the recorded frame's
     * coordinates.
     */
    private final int mTopY;
    /**
     * True only while a MediaRecorder is running; pausing clears it, so isRecordingStarted also
     * checks mPaused.
     */
    private boolean mRecording = false;
    private boolean mPaused;
    /**
     * Wall-clock start of the first clip. It is reset to 0 only by a new session, so resumes keep
     * it, and it is passed to onRecordStopped.
     */
    private long mStartTime;
    /**
     * Bound to the looper of the constructing thread, which must have one. The capture and
     * watermark runnables run on it.
     */
    private final Handler mMainHandler = new Handler();
    private OnRecordListener mOnRecordListener;
    private CameraView mCameraView;
    /**
     * Closing-frame bitmap supplied by the listener. mHasWatermark records whether one was
     * produced, and mWatermarkDraw counts how many times it has been drawn into the current
     * watermark clip.
     */
    private Bitmap mWatermark;
    private boolean mHasWatermark = true;
    private int mWatermarkDraw;

    @Override
    public void setOnRecordListener(OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }

    @Override
    public void setRecordedView(View recordedView) {
        mRecordedView = recordedView;
    }

    /**
     * The context must be an Activity, because of the cast. The RenderScript context and
     * YUV-to-RGB intrinsic are built once with a 4-byte-per-pixel output element and reused for
     * every converted camera frame.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public BelrazoClipClientImplForL(Context context) {
        mContext = context;
        final Rect rect = new Rect();
        ((Activity)context).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        mTopY = rect.top;
        mRenderScript = RenderScript.create(context);
        mScriptIntrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(mRenderScript, Element.U8_4(mRenderScript));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startRecording(String outputPath) {
        Log.d(TAG, "startRecording");
        if (outputPath != null) {
            mScale = 1.0f;
            mVideoClips.clear();
            mStartTime = 0;
            boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            int cameraWidth = profile != null ? profile.videoFrameWidth : 640;
            int cameraHeight = profile != null ? profile.videoFrameHeight : 480;
            int cameraFrameRate = profile != null ? profile.videoFrameRate : 30;
            Log.d(TAG, "CamcorderProfile: cameraWidth = " + cameraWidth + ", cameraHeight = " + cameraHeight + ", cameraFrameRate = " + cameraFrameRate + ", isLandscape = " + isLandscape);
            // For example, a 1920x1080 profile in portrait gives limits of 1080 wide by 1920 high.
            RecordingInfo info = !isLandscape? new RecordingInfo(cameraHeight, cameraWidth, cameraFrameRate)
                    : new RecordingInfo(cameraWidth, cameraHeight, cameraFrameRate);
            int recordedViewWidth = mRecordedView.getWidth();
            int recordedViewHeight = mRecordedView.getHeight();
            // The view is tested against both orientations of the limits, so in effect each side
            // must fit the smaller limit. For a 1080x1920 view with 1080x1920 limits, 1920 exceeds
            // 1080, and the loop steps the scale down until 1920*scale is at most 1080. That
            // happens near 0.5, giving a video of about 540x960.
            if (recordedViewWidth > info.width || recordedViewHeight > info.height
                    || recordedViewHeight > info.width || recordedViewWidth > info.height) {
                while (true) {
                    mScale -= 0.1f;
                    if (recordedViewWidth * mScale <= info.width
                            && recordedViewHeight * mScale <= info.height
                            && recordedViewWidth * mScale <= info.height
                            && recordedViewHeight * mScale <= info.width)
                        break;
                }
            }
            mVideoWidth = (int) (recordedViewWidth * mScale);
            mVideoHeight = (int) (recordedViewHeight * mScale);
            // round odd dimensions up to even ones
            if (mVideoWidth % 2 == 1) {
                mVideoWidth += 1;
            }
            if (mVideoHeight % 2 == 1) {
                mVideoHeight += 1;
            }
            // For example, a profile rate of 8 fps lowers the rate to 8 and the interval to 125
            // ms.
            if (mFrameRate > info.frameRate) {
                mFrameRate = info.frameRate;
                mFrameInterval = 1000/mFrameRate;
            }
            Log.d(TAG, "Record parameters: mScale = " + mScale + ", mVideoWidth = " + mVideoWidth + ", mVideoHeight = " + mVideoHeight + ", mFrameRate = " + mFrameRate);
            mOutputPath = outputPath;
        }
        // false selects a normal clip with microphone audio and starts the capture and compositor
        // loops.
        if (startRecorder(false) && outputPath != null && mOnRecordListener != null) {
            mOnRecordListener.onRecordStarted();
        }
    }

    /**
     * Opens one clip. With drawWatermark false it records mic audio plus the composited frames.
     * With true it records video only and lets WatermarkRunnable draw the watermark. Returns false
     * if prepare or start throws, after releasing the recorder and reporting onRecordError. It
     * returns true with nothing recorded when the listener supplies no watermark, because the
     * existing clips are merged right away.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startRecorder(boolean drawWatermark) {
        // The watermark is built at most once per bitmap, from a snapshot of the recorded view at
        // the video size. The listener must be set here, since it is called without a null check.
        if (drawWatermark && (mWatermark == null || mWatermark.isRecycled())) {
            mRecordedView.setDrawingCacheEnabled(true);
            Bitmap previewBitmap;
            if (mScale < 1.0f) {
                previewBitmap = Bitmap.createScaledBitmap(mRecordedView.getDrawingCache(), mVideoWidth, mVideoHeight, false);
            } else {
                Bitmap cacheBitmap = mRecordedView.getDrawingCache();
                // The drawing-cache bitmap belongs to the view and is destroyed when caching is
                // disabled just below, so a mutable copy is handed to the listener.
                previewBitmap = cacheBitmap.copy(cacheBitmap.getConfig(), true);
            }
            mWatermark = mOnRecordListener.onCreateVideoWatermark(previewBitmap);
            mRecordedView.setDrawingCacheEnabled(false);
            // Without a watermark no closing clip is recorded. The clips finished so far are
            // merged immediately, and true is returned so the caller treats the stop as done.
            if (mWatermark == null) {
                mHasWatermark = false;
                finishRecording();
                return true;
            }
            mHasWatermark = true;
        }
        // MediaRecorder requires this order: sources, then output format, then encoders, size,
        // rate and bitrate, then output file and prepare.
        mMediaRecorder = new MediaRecorder();
        Log.d(TAG, "MediaRecorder({}) created!", mMediaRecorder);
        if (!drawWatermark) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (!drawWatermark) {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mMediaRecorder.setVideoFrameRate(mFrameRate);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setVideoSize(mVideoWidth, mVideoHeight);
        mMediaRecorder.setVideoEncodingBitRate(3500000);

        String cacheDir = mContext.getCacheDir().toString();
        // Clips are named by index, 0.mp4, 1.mp4 and so on, in the cache directory. Any stale file
        // of that name is removed first, and finishRecording deletes files by the same naming.
        mCurrentClipPath = cacheDir + "/" + mVideoClips.size() + ".mp4";
        org.apache.commons.io.FileUtils.deleteQuietly(new File(mCurrentClipPath));
        Log.d(TAG, "Write to " + mCurrentClipPath);
        mMediaRecorder.setOutputFile(mCurrentClipPath);

        try {
            mRecording = true;
            mMediaRecorder.prepare();

            // A surface video source only exposes its input surface after prepare, so this must
            // follow prepare and precede drawing.
            mSurface = mMediaRecorder.getSurface(); // retrieves the surface the recorder uses as its input
            Log.d(TAG, "Surface({}) retrieved.", mSurface);

            mMediaRecorder.start();
            // Only the first clip of a session sets the start time, because mStartTime returns to
            // 0 only in startRecording with a path.
            if (mStartTime == 0) {
                mStartTime = System.currentTimeMillis();
            }

            if (drawWatermark) {
                mWatermarkRunnable = new WatermarkRunnable();
                mMainHandler.post(mWatermarkRunnable);
            } else {
                mCaptureRunnable = new CaptureRunnable();
                mMainHandler.post(mCaptureRunnable);
                // This creates the background thread if needed. The first composite is delayed two
                // frame intervals (200 ms at 10 fps), which gives the capture runnable and the
                // camera callbacks time to supply a first bitmap.
                getBackgroundHandler();
                mFrameCompositor = new FrameCompositor();
                mBgHandler.postDelayed(mFrameCompositor, 2 * mFrameInterval);
            }
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "startRecording: ", t);
            mRecording = false;
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mOnRecordListener != null) {
                mOnRecordListener.onRecordError();
            }
            return false;
        }
    }

    /**
     * Does nothing unless a recorder is running. Pending capture, watermark and compositor runs
     * are removed and queued captures recycled before the recorder stops. A clip whose stop throws
     * is not added to mVideoClips, and the recorder is released either way.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopRecorder() {
        Log.d(TAG, "stopCurrentRecording");
        if (!mRecording) {
            return;
        }
        mMainHandler.removeCallbacks(mCaptureRunnable);
        mCaptureRunnable = null;
        mBitmapCache.clear();

        mMainHandler.removeCallbacks(mWatermarkRunnable);
        mWatermarkRunnable = null;

        mBgHandler.removeCallbacks(mFrameCompositor);
        mFrameCompositor = null;
        try {
            mMediaRecorder.stop();
            mVideoClips.add(mCurrentClipPath);
        } catch (Throwable t) {
            Log.e(TAG, "Error when stop recorder.", t);
        } finally {
            // Clearing the surface makes a composite still running on the background thread fail
            // canComposite instead of posting to a released surface.
            mSurface = null;
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mRecording = false;
        // Reset so the next watermark clip draws its full number of frames.
        mWatermarkDraw = 0;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopRecording() {
        Log.d(TAG, "stopRecording");
        mPaused = false;
        stopRecorder();
        startRecorder(true);
    }

    /**
     * Merges all clips with mp4parser. It builds one Movie per file, gathers audio and video
     * tracks, concatenates each kind in clip order with AppendTrack, writes the result to
     * mOutputPath, deletes the numbered cache files and reports the path. The background thread is
     * shut down afterwards whether or not the merge succeeded. With no clips, it reports a null
     * path and start time 0.
     */
    private void finishRecording() {
        try {
            if (mVideoClips.size() <= 0) {
                mOnRecordListener.onRecordStopped(null, 0);
                Log.e(TAG, "mVideoClips.size() <=0");
                return;
            }
            // The watermark clip is the last entry. Five more copies are appended, so it appears
            // six times in a row in the merged video.
            if (mHasWatermark) {
                String watermarkPath = mVideoClips.get(mVideoClips.size() - 1);
                for (int i = 0; i < 5; i++) {
                    mVideoClips.add(watermarkPath);
                }
                getRecordingFileSize();
            }

            List<Movie> movies = new ArrayList<>(mVideoClips.size());
            for (String filename : mVideoClips) {
                movies.add(MovieCreator.build(filename));
            }

            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();

            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    // MP4 handler types: "soun" marks audio and "vide" marks video; tracks of any
                    // other type are dropped.
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();

            if (!audioTracks.isEmpty()) {
                // Only normal clips carry audio, so the appended audio track can be shorter than
                // the appended video track.
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (!videoTracks.isEmpty()) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            @SuppressWarnings("resource")
            FileChannel fc = new RandomAccessFile(mOutputPath, "rw").getChannel();
            try {
                Log.d(TAG, "Write to " + mOutputPath);
                out.writeContainer(fc);
            } finally {
                fc.close();
            }

            // The list may hold duplicates, so it can be longer than the number of files, for
            // example 7 entries for 2 clips. deleteQuietly ignores the indices that have no file.
            String cacheDir = mContext.getCacheDir().toString();
            for (int i = 0; i < mVideoClips.size(); i++) {
                String cachePath = cacheDir + "/" + i + ".mp4";
                org.apache.commons.io.FileUtils.deleteQuietly(new File(cachePath));
            }
            mOnRecordListener.onRecordStopped(mOutputPath, mStartTime);
        } catch (IOException e) {
            Log.e(TAG, "Error when build audio track", e);
            if (mOnRecordListener != null) {
                mOnRecordListener.onRecordError();
            }
        }
        // quitSafely lets messages already due finish before the looper stops; older platforms
        // only have quit. Clearing mBgHandler makes the compositor stop rescheduling itself and
        // the next session create a new thread.
        if (mBgHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBgHandler.getLooper().quitSafely();
            } else {
                mBgHandler.getLooper().quit();
            }
            mBgHandler = null;
        }
    }

    @Override
    public void pauseRecording() {
        Log.d(TAG, "pauseRecording");
        mPaused = true;
        stopRecorder();
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        Log.d(TAG, "resumeRecording");
        mPaused = false;
        startRecording(null);
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordResumed();
        }
    }

    /**
     * Latest camera frame with its view geometry. It is written by the background conversion task
     * and read by the compositor.
     */
    private volatile CameraBitmapInfo mCameraBitmapInfo;
    private volatile Runnable mFrameCompositor;
    private Handler mBgHandler;
    /**
     * Lets only one camera frame through per composite. A finished conversion clears it, and
     * FrameCompositor sets it again at the end of every run.
     */
    private volatile boolean mReadyForFrame = true;

    private final RenderScript mRenderScript;

    /**
     * Byte length of the frame the RenderScript allocations were sized for. 0 means none exist
     * yet; the allocations are rebuilt when the length changes, for example after a preview size
     * change.
     */
    private int mLastDataLength = 0;
    private Allocation mIn;
    private Allocation mOut;
    private final ScriptIntrinsicYuvToRGB mScriptIntrinsicYuvToRGB;

    /**
     * Moves the preview callback from the old view to the new one. Passing null also drops the
     * last camera frame, so the compositor stops drawing the camera.
     */
    @Override
    public void setCameraView(CameraView cameraView) {
        Log.d(TAG, "setCameraView: " + cameraView);
        if (cameraView == null) {
            mCameraBitmapInfo = null;
        }
        if (mCameraView != cameraView) {
            if (mCameraView != null) {
                mCameraView.setPreviewCallback(null);
            }
            mCameraView = cameraView;
            if (mCameraView != null) {
                mCameraView.setPreviewCallback(this);
            }
        }
    }

    @Override
    public boolean isRecordingStarted() {
        return mRecording || mPaused;
    }

    @Override
    public boolean isRecordingPaused() {
        return mPaused;
    }

    /**
     * Sums the finished clips on disk and, while recording, the current clip, then adds an
     * estimate of 3% of one 4-byte-per-pixel frame. For 540x960 that estimate is 540*960*4*3/100 =
     * 62208 bytes.
     */
    @Override
    public long getRecordingFileSize() {
        long size = 0;
        for (String path : mVideoClips) {
            File f = new File(path);
            if (f.exists()) {
                size += f.length();
            }
        }
        if (mRecording) {
            File f = new File(mCurrentClipPath);
            if (f.exists()) {
                size += f.length();
            }
        }
        size += ((long) (mVideoWidth * mVideoHeight) << 2) * 3 / 100;
        return size;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onDataAvailable(final byte[] data, final int format, final int width, final int height, final int rotation) {
        if (!mReadyForFrame) {
            return;
        }
        final CameraView cameraView = mCameraView;
        if (cameraView == null) {
            return;
        }
        final CameraBitmapInfo info = new CameraBitmapInfo(cameraView);
        if (mRecording && !mPaused) {
            // RenderScript需要指定格式
            if (format == 1) {
                // The input allocation is a flat byte array of the frame's length, and the output
                // is width by height RGBA to match the bitmap created below.
                if (mLastDataLength == 0 || mLastDataLength != data.length) {
                    Type.Builder inBuilder = new Type.Builder(mRenderScript, Element.U8(mRenderScript)).setX(data.length);
                    mIn = Allocation.createTyped(mRenderScript, inBuilder.create(),    Allocation.USAGE_SCRIPT);
                    // RGBA_8888
                    Type.Builder outBuilder = new Type.Builder(mRenderScript, Element.RGBA_8888(mRenderScript)).setX(width).setY(height);
                    mOut = Allocation.createTyped(mRenderScript, outBuilder.create(), Allocation.USAGE_SCRIPT);
                    mLastDataLength = data.length;
                }
            }

            // Conversion runs on the background thread. Several frames can be posted before
            // mReadyForFrame goes false, because the flag is cleared only after a conversion
            // finishes; the last one to finish is kept.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (format == 1) {
                        Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
                        try {
                            mIn.copyFrom(data);
                            mScriptIntrinsicYuvToRGB.setInput(mIn);
                            mScriptIntrinsicYuvToRGB.forEach(mOut);
                            mOut.copyTo(bitmap);
                        } catch (RSIllegalArgumentException e) {
                            Log.e(TAG, "Error when convert.", e);
                            return;
                        }
                        info.setBitmapInfo(bitmap, width, height, rotation);
                    } else {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        // The first decode reads only the bounds, which are needed to compute the
                        // target size without allocating pixels.
                        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                        final int originWidth = opts.outWidth;
                        final int originHeight = opts.outHeight;
                        // Truncated, so any scale above 0.5, including 1, gives a sample size of
                        // 1, and a scale of 0.25 gives 4. The decoder applies sample sizes as
                        // powers of two, rounding down.
                        final int sample = (int) (1.0 / mScale);
                        opts = new BitmapFactory.Options();
                        opts.inSampleSize = sample;
                        int targetWidth = originWidth / sample;
                        int targetHeight = originHeight / sample;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                        info.setBitmapInfo(bitmap, targetWidth, targetHeight, rotation);
                    }
                    mCameraBitmapInfo = info;
                    mReadyForFrame = false;
                }
            });
        }
    }

    /**
     * Lazily starts a thread named "background" and keeps its handler until finishRecording quits
     * it. The next call after that starts a fresh thread.
     */
    private Handler getBackgroundHandler() {
        if (mBgHandler == null) {
            final HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBgHandler = new Handler(thread.getLooper());
        }
        return mBgHandler;
    }

    // From CameraView
    private final class CameraBitmapInfo {
        private Bitmap bitmap;
        private int bitmapHeight;
        private int bitmapWidth;
        private int rotation;
        private final int viewHeight;
        private final int viewWidth;
        private final int facing;
        private final int[] viewPosition = new int[2];
        private boolean fullScreen;

        CameraBitmapInfo(CameraView cameraView) {
            // True when the open camera view is at least as large as the recorded view on both
            // axes. The compositor then draws only the camera frame, and CaptureRunnable skips
            // snapshots.
            fullScreen = cameraView != null && mRecordedView != null
                    && (cameraView.isCameraOpened()
                    && cameraView.getWidth() >= mRecordedView.getWidth()
                    && cameraView.getHeight() >= mRecordedView.getHeight());
            this.facing = cameraView.getFacing();
            this.viewHeight = cameraView.getHeight();
            this.viewWidth = cameraView.getWidth();
            cameraView.getLocationOnScreen(viewPosition);
        }

        final void setBitmapInfo(Bitmap bitmap, int width, int height, int rotate) {
            this.bitmap = bitmap;
            this.bitmapWidth = width;
            this.bitmapHeight = height;
            this.rotation = rotate;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CameraBitmapInfo=[");
            sb.append("bitmap=").append(bitmap);
            sb.append(", bitmapHeight=").append(bitmapHeight);
            sb.append(", bitmapWidth=").append(bitmapWidth);
            sb.append(", rotate=").append(rotation);
            sb.append(", viewHeight=").append(viewHeight);
            sb.append(", viewWidth=").append(viewWidth);
            sb.append(", viewPosition=").append(viewPosition[0]).append("-").append(viewPosition[1]);
            sb.append(", facing=").append(facing);
            sb.append(']');
            return sb.toString();
        }
    }

    /**
     * Copy the capture bitmap and the camera frame to the output surface, one frame per run.
     */
    private final class FrameCompositor implements Runnable {
        private BelrazoClipClientImplForL mParent = BelrazoClipClientImplForL.this;
        private Bitmap mCaptureBitmap = null;
        /**
         * Counts consecutive lockCanvas or unlockCanvasAndPost failures; a successful post resets
         * it.
         */
        private int mErrorCount = 0;

        private boolean canComposite() {
            return !isRecordingPaused()
                    && mParent.mBgHandler != null
                    && isSurfaceValid();
        }

        private boolean isSurfaceValid() {
            Surface surface = mParent.mSurface;
            return surface != null && surface.isValid();
        }

        private boolean hasCameraBitmap(CameraBitmapInfo cameraBitmap) {
            return !(cameraBitmap == null
                    || cameraBitmap.bitmap == null
                    || cameraBitmap.bitmap.isRecycled());
        }

        /**
         * Maps the camera view's screen rectangle into video coordinates, by subtracting mTopY and
         * multiplying by mScale. It rotates around that rectangle's centre, mirrors when needed,
         * and center-crops the frame to the view's aspect ratio so it fills the rectangle.
         */
        private void drawCameraBitmap(Canvas canvas) {
            CameraBitmapInfo info = mParent.mCameraBitmapInfo;
            if (!hasCameraBitmap(info)) {
                Log.d(TAG, "SHOULD NOT BE HERE, cameraBitmap = " + info);
                return;
            }
            Bitmap bitmap = info.bitmap;
            int viewHeight = info.viewHeight;
            int viewWidth = info.viewWidth;
            int facing = info.facing;
            int bitmapHeight = info.bitmapHeight;
            int bitmapWidth = info.bitmapWidth;
            int rotate = info.rotation;
            int[] viewPos = info.viewPosition;

            // for rotation
            int tmp;
            // For 90 or 270 degrees the frame's axes are swapped, so the crop below compares
            // upright bitmap sizes with the view.
            if ((rotate % 180) != 0) {
                tmp = bitmapWidth;
                bitmapWidth = bitmapHeight;
                bitmapHeight = tmp;
            }
            canvas.save();

            if (rotate != 0) {
                canvas.rotate(rotate, (viewPos[0] + viewWidth / 2) * mParent.mScale, (viewPos[1] - mParent.mTopY + viewHeight / 2) * mParent.mScale);
            }

            // facing 1: mirror horizontally
            if (facing == 1) {
                canvas.scale(-1, 1, (viewPos[0] + viewWidth / 2) * mParent.mScale, 0);
            }

            // The larger ratio fills the view and the other axis is cropped equally on both sides.
            // For a 1080x1440 view and an upright 1080x1920 frame, wScale is 1 and hScale is 0.75,
            // so scale is 1 and hClip is (1920-1440)/2 = 240 rows at the top and bottom.
            float wScale = (float) viewWidth / bitmapWidth;
            float hScale = (float) viewHeight / bitmapHeight;
            float scale = Math.max(wScale, hScale);
            int wClip;
            if (wScale != scale) {
                wClip = (int) ((bitmapWidth - viewWidth / scale) / 2);
            } else {
                wClip = 0;
            }
            int hClip;
            if (hScale != scale) {
                hClip = (int) ((bitmapHeight - viewHeight / scale) / 2);
            } else {
                hClip = 0;
            }
            Rect src;
            Rect dst;
            int left = (int) (viewPos[0] * mParent.mScale);
            int top = (int) ((viewPos[1] - mParent.mTopY) * mParent.mScale);
            if ((rotate % 180) == 0) {
                src = new Rect(wClip, hClip, bitmapWidth - wClip, bitmapHeight - hClip);
                dst = new Rect(left, top, (int) (left + viewWidth * mParent.mScale), (int) (top + viewHeight * mParent.mScale));
            } else {
                // The source rect uses the frame's unswapped axes. The destination is the view
                // rectangle turned a quarter turn about its own centre, and the canvas rotation
                // maps it back. For a 600x800 view at scale 1, wSquare is 100 and the destination
                // is 800x600 with an unchanged centre.
                int wSquare = (int) ((viewHeight - viewWidth) * mParent.mScale / 2);
                src = new Rect(hClip, wClip, bitmapHeight - hClip, bitmapWidth - wClip);
                Rect rect = new Rect(left - wSquare, top + wSquare, (int) (left - wSquare + viewHeight * mParent.mScale), (int) (top + wSquare + viewWidth * mParent.mScale));
                dst = rect;
            }

            canvas.drawBitmap(bitmap, src, dst, null);
            canvas.restore();
        }

        /**
         * The labelled block lets every skip jump straight to setFinished and rescheduling.
         * Nothing is drawn when there is neither a capture nor a camera frame, or when there is
         * only a camera frame that does not cover the view. When the camera covers the view only
         * its frame is drawn; otherwise the latest capture is drawn scaled by mScale, with the
         * camera frame on top.
         */
        @Override
        public void run() {
            long t1 = SystemClock.uptimeMillis();
            composite:
            {
                if (!canComposite()) {
                    Log.i(TAG, "Do NOT composite, isPaused:" + isRecordingPaused()
                            + ", mBgHandler:" + mParent.mBgHandler
                            + ", surfaceValid:" + isSurfaceValid());
                    break composite;
                }

                boolean hasCaptureBitmap = isCaptureBitmapValid();
                CameraBitmapInfo cameraBitmapInfo = mCameraBitmapInfo;
                boolean hasCameraBitmap = hasCameraBitmap(cameraBitmapInfo);
                boolean isCameraPreviewFullScreen = cameraBitmapInfo !=null && cameraBitmapInfo.fullScreen;
                if (!hasCaptureBitmap && !hasCameraBitmap) {
                    Log.d(TAG, "Skip to composite: no data");
                    break composite;
                }

                if (!hasCaptureBitmap && !isCameraPreviewFullScreen) {
                    Log.d(TAG, "Skip to composite: no capture data");
                    break composite;
                }

                Canvas envelopeCanvas;
                try {
                    envelopeCanvas = mParent.mSurface.lockCanvas(null);
                } catch (Exception e) {
                    mErrorCount++;
                    Log.e(TAG, "lockCanvas error, surface=" + mParent.mSurface, e);
                    break composite;
                }

                // clear canvas
                envelopeCanvas.drawColor(0xFF000000, PorterDuff.Mode.CLEAR);
                if (hasCameraBitmap && isCameraPreviewFullScreen) {
                    drawCameraBitmap(envelopeCanvas);
                } else {
                    // A newly queued capture replaces the held one, whose bitmap is recycled here.
                    // When none is queued, the previous capture is drawn again.
                    Bitmap tmpBitmap = mParent.mBitmapCache.takeBitmap();
                    if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                        if (mCaptureBitmap != null && !mCaptureBitmap.isRecycled()) {
                            mCaptureBitmap.recycle();
                        }
                        mCaptureBitmap = tmpBitmap;
                    }
                    // draw current frame background image
                    if (mCaptureBitmap != null && !mCaptureBitmap.isRecycled()) {
                        envelopeCanvas.save();
                        envelopeCanvas.scale(mParent.mScale, mParent.mScale);
                        envelopeCanvas.drawBitmap(mCaptureBitmap, 0, 0, null);
                        envelopeCanvas.restore();
                    } else {
                        Log.e(TAG, "SHOULD NOT BE HERE! No capture to draw");
                    }

                    if (hasCameraBitmap) {
                        drawCameraBitmap(envelopeCanvas);
                    }
                }

                // recording may have stopped while drawing, then skip submitting
                if (!canComposite()) {
                    Log.i(TAG, "Do NOT unlockCanvasAndPost, isPaused:" + isRecordingPaused()
                            + ", mBgHandler:" + mParent.mBgHandler
                            + ", surfaceValid:" + isSurfaceValid());
                    break composite;
                }
                try {
                    mParent.mSurface.unlockCanvasAndPost(envelopeCanvas);
                    mErrorCount = 0;
                } catch (Exception e) {
                    mErrorCount++;
                    Log.e(TAG, "unlockCanvasAndPost error, surface=" + mParent.mSurface, e);
                }
            }
            // Runs after every pass, including skips, so onDataAvailable accepts the next camera
            // frame.
            setFinished();

            // The fourth consecutive canvas failure ends this loop and reports onRecordError
            // instead of rescheduling.
            if (mErrorCount > 3) {
                Log.w(TAG, "Too many errors, stop!");
                if (mOnRecordListener != null) {
                    mOnRecordListener.onRecordError();
                }
                return;
            }
            long t2 = SystemClock.uptimeMillis();
            long interval = t2 - t1;

            if (mBgHandler == null) {
                Log.d(TAG, "Stop to composite video frame");
                return;
            }
            // A slow pass reschedules at once; otherwise the next run waits a full interval,
            // without subtracting the time spent.
            if (interval > mFrameInterval) {
                mBgHandler.post(mFrameCompositor);
            } else {
                mBgHandler.postDelayed(mFrameCompositor, mFrameInterval);
            }

        }

        /**
         * Counts a queued capture or the held one, so the compositor can keep redrawing the last
         * capture while no new one arrives.
         */
        private boolean isCaptureBitmapValid() {
            // a capture is available if one is queued or one was already taken
            Bitmap queued = mParent.mBitmapCache.peekBitmap();
            return (queued != null && !queued.isRecycled())
                    || (mCaptureBitmap != null && !mCaptureBitmap.isRecycled());
        }

        private void setFinished() {
            mParent.mReadyForFrame = true;
        }
    }

    /**
     * Hands captures from the main thread to the background compositor.
     */
    private final BitmapCache mBitmapCache = new BitmapCache(3);

    private CaptureRunnable mCaptureRunnable;

    /**
     * Runs on the main thread. While a camera frame does not cover the view, it copies the view's
     * drawing cache into the bitmap queue once per frame interval.
     */
    private final class CaptureRunnable implements Runnable {
        private BelrazoClipClientImplForL mParent = BelrazoClipClientImplForL.this;

        @Override
        public void run() {
            long t1 = SystemClock.uptimeMillis();

            if (mCameraView != null && mRecordedView != null
                    && mCameraView.isCameraOpened()
                    && mCameraView.getWidth() >= mRecordedView.getWidth()
                    && mCameraView.getHeight() >= mRecordedView.getHeight()) {
                // camera preview covers the recorded view, no capture needed
            } else if (mRecordedView == null) {
                Log.w(TAG, "Skip to capture: view is null");
            } else {
                mRecordedView.setDrawingCacheEnabled(true);
                Bitmap cacheBitmap = mRecordedView.getDrawingCache();
                // The drawing cache is destroyed when caching is disabled on the next line, so a
                // mutable copy is queued instead.
                Bitmap bitmap = cacheBitmap.copy(cacheBitmap.getConfig(), true);
                mRecordedView.setDrawingCacheEnabled(false);
                mBitmapCache.addBitmap(bitmap);
            }

            long t2 = SystemClock.uptimeMillis();
            long interval = t2 - t1;
            // The delay subtracts the capture time: a 30 ms capture at a 100 ms interval
            // reschedules after 70 ms, and a capture over the interval reschedules at once.
            if (interval > mFrameInterval) {
                mMainHandler.post(mCaptureRunnable);
            } else {
                mMainHandler.postDelayed(mCaptureRunnable, mFrameInterval - interval);
            }
        }

    }

    private Runnable mWatermarkRunnable;

    /**
     * Runs on the main thread for the watermark clip. It clears the recorder surface and draws the
     * watermark at the origin once per frame interval until mFrameRate/2 frames are drawn, which
     * is 5 at 10 fps. It then recycles the watermark, stops the recorder so the clip joins the
     * list, and merges all clips. With no watermark it stops and merges immediately.
     */
    private final class WatermarkRunnable implements Runnable {
        private BelrazoClipClientImplForL mParent = BelrazoClipClientImplForL.this;

        @Override
        public void run() {
            if (mWatermark != null) {
                Canvas envelopeCanvas = mParent.mSurface.lockCanvas(null);
                envelopeCanvas.drawColor(0xFF000000, PorterDuff.Mode.CLEAR);
                envelopeCanvas.drawBitmap(mWatermark, 0, 0, null);
                mParent.mSurface.unlockCanvasAndPost(envelopeCanvas);
                mWatermarkDraw++;
            } else {
                Log.w(TAG, "No watermark");
            }
            if (mWatermarkDraw < mFrameRate/2 && mWatermark != null) {
                mMainHandler.postDelayed(mWatermarkRunnable, mFrameInterval);
            } else {
                if (mWatermark != null && !mWatermark.isRecycled()) {
                    mWatermark.recycle();
                }
                stopRecorder();
                finishRecording();
            }
        }

    }

    /**
     * FIFO of captured bitmaps. It uses a concurrent queue because the main thread adds while the
     * background thread peeks and takes. It keeps at most three bitmaps, whatever value is passed
     * to the constructor.
     */
    private final static class BitmapCache {
        private final ConcurrentLinkedQueue<Bitmap> queue = new ConcurrentLinkedQueue<>();
        private int maxSize = 0;

        BitmapCache(int maxSize) {
            this.maxSize = 3;
        }

        /**
         * When full, the oldest bitmap is removed and recycled before the new one is kept. The
         * removed, already recycled bitmap is returned, or null when nothing was evicted.
         */
        public final Bitmap addBitmap(Bitmap newBitmap) {
            Bitmap oldBitmap = null;
            if (queue.size() >= maxSize) {
                // clean old one
                oldBitmap = queue.poll();
            }
            queue.offer(newBitmap);
            recycleBitmap(oldBitmap);
            return oldBitmap;
        }

        public final Bitmap takeBitmap() {
            return queue.poll();
        }

        public final Bitmap peekBitmap() {
            return queue.peek();
        }

        /**
         * Polls until the queue is empty, recycling each bitmap. The final null poll ends the loop
         * and is ignored by recycleBitmap.
         */
        public final void clear() {
            Bitmap bitmap = null;
            do {
                bitmap = queue.poll();
                recycleBitmap(bitmap);
            } while (bitmap != null);
        }

        private static void recycleBitmap(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
