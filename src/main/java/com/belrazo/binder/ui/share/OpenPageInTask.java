package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a page (with its annotations when asked) into a picture and hands it to the apps that can
 * open it.
 */
public class OpenPageInTask extends AsyncTask<Boolean, Long, String> {
    private final Activity activity;
    private final PageElementsDataProvider dataProvider;
    private final BinderPage page;
    BinderPage downloadTarget;

    public OpenPageInTask(Activity activity, PageElementsDataProvider dataProvider, BinderPage page) {
        this.activity = activity;
        this.dataProvider = dataProvider;
        this.page = page;
    }

    static boolean isCurrentTarget(OpenPageInTask task, BinderPage target) {
        return target != null && target == task.page && !task.isCancelled();
    }

    static void publishDownloadProgress(OpenPageInTask task, BinderPage target, long bytes, long total) {
        task.publishProgress(bytes, total);
    }

    /**
     * The page as a PNG in the temp folder, or null.
     */
    static String renderToFile(PageElementsDataProvider dataProvider, BinderPage page, boolean withAnnotations) {
        Bitmap bitmap = BinderPageUtil.renderPage(dataProvider, page, withAnnotations);
        if (bitmap == null) {
            return null;
        }
        File out = new File(ApplicationDelegate.getTempFolder(), "page_" + page.getSequence() + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            return null;
        }
        return out.getAbsolutePath();
    }

    @Override
    protected String doInBackground(Boolean... withAnnotations) {
        downloadTarget = page;
        boolean annotations = withAnnotations != null && withAnnotations.length > 0 && Boolean.TRUE.equals(withAnnotations[0]);
        return renderToFile(dataProvider, page, annotations);
    }

    @Override
    protected void onPostExecute(String path) {
        if (!isCancelled()) {
            OpenInLauncher.open(activity, path);
        }
    }

    /**
     * Listener for OpenPageInTask that only forwards download progress. Errors and completion are not
     * acted on here.
     */
    static final class DownloadProgressListener
        implements EntityBase.OnDownloadListener
    {
        private OpenPageInTask task;

        DownloadProgressListener(OpenPageInTask task)
        {
            this.task = task;
        }

        public final void onProgressUpdate(String requestId, long bytes, long total)
        {
            // Progress is passed on only while isCurrentTarget accepts the task's current downloadTarget.
            if (OpenPageInTask.isCurrentTarget(this.task, this.task.downloadTarget)) {
                OpenPageInTask.publishDownloadProgress(this.task, this.task.downloadTarget, bytes, total);
            }
        }

        public final void onError(String requestId, int errorCode, String message)
        {
        }

        public final void onComplete(String requestId, String result)
        {
        }
    }

    /**
     * Listener for OpenPageInTask that only forwards download progress. Errors and completion are not
     * acted on here.
     */
    static final class SecondDownloadProgressListener
        implements EntityBase.OnDownloadListener
    {
        private OpenPageInTask task;

        SecondDownloadProgressListener(OpenPageInTask task)
        {
            this.task = task;
        }

        public final void onProgressUpdate(String requestId, long bytes, long total)
        {
            // Progress is passed on only while isCurrentTarget accepts the task's current downloadTarget.
            if (OpenPageInTask.isCurrentTarget(this.task, this.task.downloadTarget)) {
                OpenPageInTask.publishDownloadProgress(this.task, this.task.downloadTarget, bytes, total);
            }
        }

        public final void onError(String requestId, int errorCode, String message)
        {
        }

        public final void onComplete(String requestId, String result)
        {
        }
    }
}
