package com.evrizo.mobile.android.shell;

import android.media.MediaRecorder;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media recorder. Robolectric's ShadowMediaRecorder keeps the recorder's state and writes nothing; a
 * device's recorder leaves the recording at its output path when it stops. So does this one: an MP4 file with a video
 * track of the size and frame rate that the app set, one sample a frame for the time recorded. There is no video
 * encoder here, so the frames carry no picture.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {

    private long startedAt;
    private ImageReader frames;

    /** The encoder's input surface, of the video's size: the app draws its frames into it, the encoder takes each one. */
    @Implementation
    @Override
    protected Surface getSurface() {
        super.getSurface();
        if (frames == null) {
            frames = ImageReader.newInstance(getVideoWidth(), getVideoHeight(), PixelFormat.RGBA_8888, 3);
            frames.setOnImageAvailableListener(reader -> {
                if (reader != frames) return; // a frame posted before the recorder let its input go
                Image frame = reader.acquireNextImage();
                if (frame != null) frame.close(); // no codec here: the frame is taken and dropped
            }, new Handler(Looper.getMainLooper()));
        }
        return frames.getSurface();
    }

    @Implementation
    @Override
    protected void reset() {
        super.reset();
        closeInput();
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        closeInput();
    }

    private void closeInput() {
        if (frames != null) frames.close();
        frames = null;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        int fps = getVideoFrameRate() > 0 ? getVideoFrameRate() : 30;
        int frames = (int) Math.max(1, (SystemClock.uptimeMillis() - startedAt) * fps / 1000);
        try {
            write(getOutputPath(), getVideoWidth(), getVideoHeight(), fps, frames);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(String path, int width, int height, int fps, int frames) throws IOException {
        VisualSampleEntry avc = new VisualSampleEntry(VisualSampleEntry.TYPE3);
        avc.setWidth(width);
        avc.setHeight(height);
        avc.setDataReferenceIndex(1);
        SampleDescriptionBox description = new SampleDescriptionBox();
        description.addBox(avc);
        TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(1000);
        meta.setWidth(width);
        meta.setHeight(height);
        long[] durations = new long[frames];
        Arrays.fill(durations, 1000 / fps);
        List<Sample> samples = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{0})));
        }
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack("screen") {
            public SampleDescriptionBox getSampleDescriptionBox() { return description; }
            public long[] getSampleDurations() { return durations; }
            public TrackMetaData getTrackMetaData() { return meta; }
            public String getHandler() { return "vide"; }
            public List<Sample> getSamples() { return samples; }
            public void close() { }
        });
        Container mp4 = new DefaultMp4Builder().build(movie);
        try (FileChannel out = new FileOutputStream(path).getChannel()) {
            mp4.writeContainer(out);
        }
    }

    /** The device around the recorder: a back and a front camera, and the app's recorder service bound as the system binds it. */
    public static void install(android.app.Application app) {
        for (int facing : new int[]{android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
            camera.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, camera);
        }
        android.content.Intent recorder = new android.content.Intent(app, com.belrazo.binder.ui.clip2.RecordService.class);
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(recorder, recorder.getComponent(),
                org.robolectric.Robolectric.buildService(com.belrazo.binder.ui.clip2.RecordService.class, recorder).create().get().onBind(recorder));
    }
}
