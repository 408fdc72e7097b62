package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;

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

    static void finishDownload(OpenResourceInTask task, BinderResource target) {
        task.downloadTargets.remove(target);
        task.done.countDown();
    }

    static void failDownload(OpenResourceInTask task, BinderResource target) {
        task.downloadTargets.remove(target);
        task.downloadResult = null;
        task.done.countDown();
    }

    static void publishDownloadProgress(OpenResourceInTask task, long bytes, long total) {
        task.publishProgress(bytes, total);
    }

    @Override
    protected String doInBackground(Void... voids) {
        downloadTarget = resource;
        downloadTargets.add(resource);
        done = new CountDownLatch(1);
        ResourceDownloadListener listener = new ResourceDownloadListener(this);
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

    /**
     * Download listener for OpenResourceInTask.
     */
    static final class ResourceDownloadListener
        implements EntityBase.OnDownloadListener
    {
        private OpenResourceInTask task;

        ResourceDownloadListener(OpenResourceInTask task)
        {
            this.task = task;
        }

        public final void onError(String requestId, int errorCode, String message)
        {
            // Every callback acts only when downloadTarget is set and still listed in downloadTargets.
            // Events for a target no longer in the list are dropped.
            if ((this.task.downloadTarget != null) && (this.task.downloadTargets.contains(this.task.downloadTarget))) {
                OpenResourceInTask.failDownload(this.task, this.task.downloadTarget);
            }
        }

        public final void onComplete(String requestId, String result)
        {
            if ((this.task.downloadTarget != null) && (this.task.downloadTargets.contains(this.task.downloadTarget))) {
                this.task.downloadResult = result;
                OpenResourceInTask.finishDownload(this.task, this.task.downloadTarget);
            }
        }

        public final void onProgressUpdate(String requestId, long bytes, long total)
        {
            if ((this.task.downloadTarget != null) && (this.task.downloadTargets.contains(this.task.downloadTarget))) {
                OpenResourceInTask.publishDownloadProgress(this.task, bytes, total);
            }
        }
    }
}
