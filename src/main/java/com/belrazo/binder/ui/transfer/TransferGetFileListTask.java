/*
 * Fetches one folder's entries through a TransferAPI and reports them to a listener. In
 * Synchronous mode api.getFileList runs on an AsyncTask background thread, and the listener is
 * called on the main thread with either the list or the exception message. In Asynchronous mode
 * getFileList is called directly on the calling thread, its return value is not stored, and this
 * class calls no listener method.
 */
package com.belrazo.binder.ui.transfer;

import android.os.AsyncTask;

import java.util.ArrayList;

public class TransferGetFileListTask {

    private String path;
    private TransferAPI api = null;
    private AsyncTask<Void, Long, Boolean> task = null;
    private String errorMessage;
    private Object originalEntry = null;
    /**
     * Starts empty and is replaced by the API result in loadFileList.
     */
    ArrayList<TransferFileEntry> fileList = new ArrayList<TransferFileEntry>();

    public interface OnGetFileListTaskListener {
        public void onGetListCompleted(ArrayList<TransferFileEntry> files);

        public void onGetListFailed(String errorMessage);
    }

    private OnGetFileListTaskListener listener = null;

    public TransferGetFileListTask(TransferAPI api, String path, Object originalEntry, OnGetFileListTaskListener listener) {
        this.api = api;
        this.path = path;
        this.listener = listener;
        this.originalEntry = originalEntry;
    }

    public void execute() {
        // With no API nothing runs and no listener is called.
        if (api == null) return;
        if (api.getFileListModel() == TransferAPI.TransferAPIMode.Synchronous) {
            task = new AsyncTask<Void, Long, Boolean>() {

                @Override

                protected final Boolean doInBackground(Void... params) {
                    return loadFileList();
                }

                @Override

                protected final void onPostExecute(Boolean success) {

                    if (listener != null) {
                        if (isCancelled()) {
                            listener.onGetListFailed("Cancel");
                        }
                        if (success && fileList != null) {
                            listener.onGetListCompleted(fileList);
                        } else {
                            listener.onGetListFailed(errorMessage);
                        }
                    }

                }

                // A TransferGetFileListException becomes a false result, and its message is stored
                // for onPostExecute; other exceptions are not caught.
                private Boolean loadFileList() {
                    try {
                        fileList = api.getFileList(path, originalEntry);
                        return true;
                    } catch (TransferGetFileListException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                }

            }.execute();
        } else if (api.getFileListModel() == TransferAPI.TransferAPIMode.Asynchronous) {
            try {
                api.getFileList(path, originalEntry);
            } catch (TransferGetFileListException e) {
                errorMessage = e.getMessage();
            }
        }

    }

    /**
     * Only the AsyncTask of the Synchronous path can be cancelled; in Asynchronous mode, or before
     * execute, this does nothing.
     */
    public void cancel(boolean force) {
        if (task != null) {
            task.cancel(force);
        }
    }
}
