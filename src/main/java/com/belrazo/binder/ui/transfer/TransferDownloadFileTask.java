/*
 * Downloads a list of transfer file entries into one local folder while a cancellable progress
 * dialog shows percentage and file count, then tells a listener about success or failure. In
 * synchronous API mode an AsyncTask loops over the entries on a background thread and turns byte
 * progress into dialog updates. It uses negative progress values as completion, cancel and error
 * signals. In asynchronous mode the entries are queued, and each one is started only after
 * onDownloadSingleFileCompleted reports the previous one done. Each entry that is started goes
 * through downloadEntry, which refuses destination names that resolve outside the download folder.
 */
package com.belrazo.binder.ui.transfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrazo.sdk.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

public class TransferDownloadFileTask implements DialogInterface.OnCancelListener, TransferDownloadProgressInterface {

    // Parameters for the AsyncTask
    private TransferAPI api;
    /**
     * Prefix of each destination path, joined with "/" and the entry's file name.
     */
    private String downloadFolderPath;
    private OnTransferDownloadFileListener listener;
    private List<TransferFileEntry> fileEntries;
    private Context context;
    private ProgressDialog progressDialog = null;
    private int totalFileCount;
    private int remainingFileCount;
    /**
     * Holds the file name of the entry that failed, or "Cancel" when the background loop stops on
     * cancellation.
     */
    private String errorMessage = "";
    /**
     * Set by onCancel or cancel; read by onDownloadSingleFileCompleted to stop the queue without
     * reporting.
     */
    private boolean cancelled = false;
    private DownloadFileTask downloadTask = null;
    /**
     * Both values are percentages of the current file; a drop from lastProgress to currentProgress
     * marks the start of the next file.
     */
    private long lastProgress;
    private long currentProgress;
    private final Bundle extras;
    private List<String> downloadedPaths;

    final class DownloadFileTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            totalFileCount = fileEntries.size();
            remainingFileCount = fileEntries.size();
            lastProgress = 0;
            currentProgress = 0;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(context.getString(R.string.Downloading));
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(TransferDownloadFileTask.this);
            progressDialog.show();
        }

        public final void reportProgress(long value) {
            publishProgress(value);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Entries run in order and the loop stops at the first cancellation or failed entry,
            // so later entries are never started.
            for (int i = 0; i < fileEntries.size(); i++) {
                if (isCancelled()) {
                    errorMessage = "Cancel";
                    return false;
                } else if (!downloadEntry(fileEntries.get(i))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            // A lower percentage than last time means a new file started; the count stays at least
            // 1. With three files the title goes from 1/3 to 2/3 at the first drop.
            if (lastProgress > currentProgress && remainingFileCount > 1) {
                remainingFileCount--;
            }

            // -2 signals that all entries finished, -1 comes from onCancel and -3 from a failed
            // run; any other value is a percentage.
            if ((Long) values[0] == -2) {
                // download file complete
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                listener.onDownloadFileComplete(downloadedPaths);
            } else if ((Long) values[0] == -1 || (Long) values[0] == -3) {
                // cancel or error
                progressDialog.dismiss();
            } else {
                progressDialog.setTitle(context.getString(R.string.Downloading) + " "
                        + String.valueOf(totalFileCount - remainingFileCount + 1) + "/" + String
                        .valueOf(totalFileCount));
                progressDialog.setProgress((int) currentProgress);

                lastProgress = currentProgress;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean success = (Boolean) result;

            if (listener != null) {
                if (isCancelled()) {
                    listener.onDownloadFileFailed("Cancel");
                }

                // Success publishes -2 so the dialog is closed and the listener called from
                // onProgressUpdate; failure closes the dialog and reports errorMessage here.
                if (success) {
                    publishProgress(-2L);
                } else {
                    publishProgress(-3L);
                    listener.onDownloadFileFailed(errorMessage);
                }
            }
        }
    }

    public interface OnTransferDownloadFileListener {

        public void onDownloadFileComplete(List<String> downloadPaths);

        public void onDownloadFileFailed(final String errorMessage);
    }

    private Queue<TransferFileEntry> pendingFiles = null;
    private boolean indeterminate = false;

    /**
     * Download file asynchronously
     *
     * @param context        Context used for the progress dialog
     * @param api            API instance
     * @param path           Destination folder path
     * @param filePaths      File entries to download
     * @param l              Download callback interface
     * @param extras         Extra arguments passed to the API
     */
    public TransferDownloadFileTask(Context context, TransferAPI api, String path, List<TransferFileEntry> filePaths, OnTransferDownloadFileListener l, Bundle extras) {
        super();

        this.api = api;
        this.downloadFolderPath = path;
        this.fileEntries = filePaths;
        this.listener = l;
        this.downloadedPaths = new ArrayList<String>();
        this.context = context;
        this.extras = extras;
    }

    public void setIndeterminateProgress(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void execute() {
        if (api == null) return;

        // Synchronous mode processes the entries in DownloadFileTask on a new cached thread pool;
        // in asynchronous mode an empty entry list shows no dialog and starts nothing.
        if (api.getDownloadFileModel() == TransferAPI.TransferAPIMode.Synchronous) {
            downloadTask = new DownloadFileTask();
            downloadTask.executeOnExecutor(Executors.newCachedThreadPool());
        } else if (api.getDownloadFileModel() == TransferAPI.TransferAPIMode.Asynchronous) {
            pendingFiles = new LinkedList<TransferFileEntry>();
            pendingFiles.addAll(fileEntries);
            if (!pendingFiles.isEmpty()) {
                lastProgress = 0;
                currentProgress = 0;
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(indeterminate);
                progressDialog.setTitle(context.getString(R.string.Downloading));
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
                progressDialog.show();

                downloadNextPending();
            }
        }
    }

    /**
     * Asynchronous mode: starts the next queued entry. If it cannot start, the dialog is
     * dismissed and the listener is told.
     */
    private void downloadNextPending() {
        if (!downloadEntry(pendingFiles.poll())) {
            progressDialog.dismiss();
            listener.onDownloadFileFailed(errorMessage);
        }
    }

    private boolean downloadEntry(TransferFileEntry entry) {
        // With folder "/dl", the name "a.txt" gives "/dl/a.txt", which passes, while "../x"
        // resolves to "/x" and is rejected with the name kept as the error message.
        String destPath = downloadFolderPath + "/" + entry.mFileName;
        if (!isInsideFolder(downloadFolderPath, destPath)) {
            errorMessage = entry.mFileName;
            return false;
        }
        downloadedPaths.add(destPath);
        try {
            api.downloadFile(entry, destPath, TransferDownloadFileTask.this, extras);
            return true;
        } catch (TransferDownloadFileException e) {
            errorMessage = entry.mFileName;
            return false;
        }
    }

    private static boolean isInsideFolder(String folder, String path) {
        try {
            // Both paths are made canonical so "." and ".." segments are resolved before
            // comparing. The target must lie strictly below the folder, so a path equal to the
            // folder itself, as from an empty name, fails. If canonicalization throws, the path is
            // refused.
            String base = new File(folder + "/.").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Resetting lastProgress means the next update cannot count as a new file; in synchronous
        // mode -1 closes the dialog before the task is cancelled, and the listener is told in both
        // modes.
        lastProgress = 0;
        cancelled = true;

        if (downloadTask != null) {
            downloadTask.reportProgress(-1);
            downloadTask.cancel(true);
        }

        listener.onDownloadFileFailed("Cancel");
    }

    @Override
    public void onDownloadProgress(long complete, long total) {
        // Converts bytes to a percentage, e.g. 512 of 2048 gives 25, and passes it to the
        // background task for publishing.
        currentProgress = complete * 100 / total;
        downloadTask.reportProgress(currentProgress);
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;

        if (downloadTask != null) {
            downloadTask.cancel(mayInterruptIfRunning);
        }
    }

    public void onDownloadSingleFileCompleted(boolean error) {
        // Progress here counts dequeued entries: with four entries and one still queued it shows
        // 100 * 3 / 4 = 75.
        progressDialog.setProgress(100 * (fileEntries.size() - pendingFiles.size()) / fileEntries.size());
        // The next entry starts only if this one succeeded, entries remain and nothing was
        // cancelled. Otherwise the dialog closes, and unless cancelled the listener gets null
        // paths on success or an empty message on error.
        if (!error && !pendingFiles.isEmpty() && !cancelled) {
            downloadNextPending();
        } else {
            progressDialog.dismiss();

            if (cancelled) {
                return;
            } else if (!error) {
                listener.onDownloadFileComplete(null);
            } else {
                listener.onDownloadFileFailed("");
            }
        }
    }
}
