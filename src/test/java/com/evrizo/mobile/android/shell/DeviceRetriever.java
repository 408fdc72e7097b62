package com.evrizo.mobile.android.shell;

import android.media.MediaMetadataRetriever;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.FileDataSourceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media metadata retriever. Robolectric's reads no file (it answers only what a test registered); a
 * device's reads the file. This one reads an MP4 file's header (isoparser): its length and its video track's size.
 */
@Implements(MediaMetadataRetriever.class)
public class DeviceRetriever extends ShadowMediaMetadataRetriever {

    private final Map<Integer, String> read = new HashMap<>();

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        if (new File(path).isFile()) {
            try (FileChannel in = new FileInputStream(path).getChannel()) {
                read(in);
            } catch (IOException e) {
                read.clear();
            }
        }
    }

    /** A file's Uri is read as its path (as the device's retriever does). */
    @Implementation
    @Override
    protected void setDataSource(android.content.Context context, android.net.Uri uri) {
        super.setDataSource(context, uri);
        if ("file".equals(uri.getScheme())) setDataSource(uri.getPath());
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        try {
            read(new FileInputStream(fd).getChannel().position(offset)); // the caller's descriptor: the caller closes it
        } catch (IOException e) {
            read.clear();
        }
    }

    private void read(FileChannel in) {
        read.clear();
        try {
            MovieBox movie = new IsoFile(new FileDataSourceImpl(in)).getMovieBox();
            if (movie == null) return; // not an MP4 file
            read.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(movie.getMovieHeaderBox().getDuration() * 1000 / movie.getMovieHeaderBox().getTimescale()));
            for (TrackBox track : movie.getBoxes(TrackBox.class)) {
                if (!"vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) continue;
                read.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf((int) track.getTrackHeaderBox().getWidth()));
                read.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf((int) track.getTrackHeaderBox().getHeight()));
            }
        } catch (IOException | RuntimeException e) {
            read.clear(); // not a file that this retriever reads
        }
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        String value = read.get(key);
        return value != null ? value : super.extractMetadata(key);
    }
}
