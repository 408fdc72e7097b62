package com.evrizo.mobile.android.shell;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.googlecode.mp4parser.MemoryDataSourceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Optional;

/**
 * The device's video view. Robolectric's plays nothing (its ShadowVideoView keeps the calls) and its surface views never
 * get a surface; on a device the video view's surface is made once it is on the screen, and then the view opens its
 * media player. So does this one: VideoView runs as it is, on the device's media player, which plays a video (an MP4
 * file or stream, fetched) for its length, read from the file's header, as it plays other streamed media.
 */
@Implements(VideoView.class)
public class DeviceVideo extends ShadowSurfaceView {

    @RealObject
    private VideoView view;

    /** On the screen: the view's surface is made (its holder's callbacks are told). */
    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
    }

    /** The media player plays videos for their length; other media as before (the provider already set, if any). */
    public static void install() {
        Optional<ShadowMediaPlayer.MediaInfoProvider> before = ReflectionHelpers.getStaticField(ShadowMediaPlayer.class, "mediaInfoProvider");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Long length = videoLength(source);
            if (length != null) return new ShadowMediaPlayer.MediaInfo(length.intValue(), 0);
            return before.map(provider -> provider.get(source)).orElse(null);
        });
    }

    /** The length (ms) of the MP4 video at the source, or null when it is none. */
    private static Long videoLength(DataSource source) {
        String address = ReflectionHelpers.getField(source, "dataSource");
        if (!address.matches("(file|https?):.*")) return null;
        try (InputStream in = new java.net.URL(address).openStream()) {
            byte[] bytes = in.readAllBytes();
            if (bytes.length < 8 || !"ftyp".equals(new String(bytes, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1))) return null;
            MovieBox movie = new IsoFile(new MemoryDataSourceImpl(bytes)).getMovieBox();
            return movie.getMovieHeaderBox().getDuration() * 1000 / movie.getMovieHeaderBox().getTimescale();
        } catch (IOException | RuntimeException e) {
            return null; // not a video that this player reads: as before
        }
    }
}
