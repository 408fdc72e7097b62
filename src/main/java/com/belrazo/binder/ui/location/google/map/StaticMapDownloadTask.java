/*
 * Fetches the static map image through Glide on a background thread, then stores the resulting
 * file path on the place and completes the callback held by CurrentLocationConnectionCallbacks.
 * When the download yields no path, it writes a bundled drawable into the app cache and reports
 * that file's path instead.
 */
package com.belrazo.binder.ui.location.google.map;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.sdk.R;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Downloads the static map image of the current location and falls back to a bundled cover image.
 */
final class StaticMapDownloadTask extends AsyncTask<String, Void, String> {
    private CurrentLocationConnectionCallbacks owner;
    private MXPlace place;

    StaticMapDownloadTask(CurrentLocationConnectionCallbacks owner, MXPlace place) {
        this.owner = owner;
        this.place = place;
    }

    @Override
    protected String doInBackground(final String... array) {
        // array[0] is the static map URL; 600 by 400 matches the size requested in that URL.
        final FutureTarget<File> target = Glide.with(this.owner.owner.context).download(array[0]).submit(600, 400);
        String s = null;
        File file = null;
        try {
            file = target.get();
            s = file.getPath();
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        catch (ExecutionException ex2) {
            ex2.printStackTrace();
        }
        finally {
            // Covers both the interrupted and the failed download, since s is still null in either
            // case.
            if (TextUtils.isEmpty(s)) {
                final String string = this.owner.owner.context.getCacheDir().getPath();
                file = new File(string, new StringBuilder().append("Location_Cover").append(".png").toString());
                // The cover file is written once and reused by later calls.
                if (!file.exists()) {
                    ImageUtil.saveAsPNG(BitmapFactory.decodeResource(this.owner.owner.context.getResources(), R.drawable.location_pin_2), file, 100);
                }
                s = file.getPath();
            }
        }
        return s;
    }

    @Override
    protected void onPostExecute(final String originalPath) {
        // Runs on the main thread after the download, handing the place with its image path to the
        // waiting callback.
        this.place.setOriginalPath(originalPath);
        this.owner.callback.onCompleted(this.place);
    }
}
