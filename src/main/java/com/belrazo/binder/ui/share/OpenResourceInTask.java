package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Fetches a file of a chat (with its annotations when asked) and hands it to the apps that can
 * open it.
 */
public class OpenResourceInTask extends AsyncTask<Void, Long, String> {
    private final Activity activity;
    private final BinderResource resource;
    private final boolean withAnnotation;
    final List<BinderResource> downloadTargets = new ArrayList<>();
    BinderResource downloadTarget;
    String downloadResult;
    private CountDownLatch done;

    public OpenResourceInTask(Activity activity, BinderResource resource, boolean withAnnotation) {
        this.activity = activity;
        this.resource = resource;
        this.withAnnotation = withAnnotation;
    }

    static void access$2600(OpenResourceInTask task, BinderResource target) {
        task.downloadTargets.remove(target);
        task.done.countDown();
    }

    static void access$2700(OpenResourceInTask task, BinderResource target) {
        task.downloadTargets.remove(target);
        task.downloadResult = null;
        task.done.countDown();
    }

    static void access$2800(OpenResourceInTask task, long bytes, long total) {
        task.publishProgress(bytes, total);
    }

    @Override
    protected String doInBackground(Void... voids) {
        downloadTarget = resource;
        downloadTargets.add(resource);
        done = new CountDownLatch(1);
        OpenResourceInTask$1 listener = new OpenResourceInTask$1(this);
        if (withAnnotation) {
            resource.downloadWithAnnotation(listener);
        } else {
            resource.download(listener);
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            return null;
        }
        return downloadResult;
    }

    @Override
    protected void onPostExecute(String path) {
        if (!isCancelled()) {
            OpenInLauncher.open(activity, path);
        }
    }
}
