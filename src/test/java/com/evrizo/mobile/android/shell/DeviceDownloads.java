package com.evrizo.mobile.android.shell;

import android.app.DownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The device's download manager. Robolectric's only records each request; this one also fetches its URI (the collaboration
 * stand-in's local address) in the background, into its destination (Download/&lt;name&gt; of the device's storage), as the
 * system's download service does, and says so as its "Download complete" notification does.
 */
@Implements(DownloadManager.class)
public class DeviceDownloads extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest shadow = Shadow.extract(request);
        File file = new File(shadow.getDestination().getPath());
        new Thread(() -> {
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                System.out.println("(download complete: " + file + ")");
            } catch (Exception e) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
                System.out.println("(download failed: " + shadow.getUri() + ": " + e + ")");
            }
        }, "download " + id).start();
        return id;
    }
}
