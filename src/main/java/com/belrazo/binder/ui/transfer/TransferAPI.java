package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A place to browse and fetch files from, such as a desktop computer. Each call either answers
 * at once (Synchronous) or through its listener (Asynchronous), as its mode says.
 */
public interface TransferAPI {

    enum TransferAPIMode {
        Synchronous,
        Asynchronous
    }

    interface OnDownloadListener {
        void onComplete(String id, String localPath);

        void onError(String id, int errorCode, String message);

        void onProgressUpdate(String id, long current, long total);
    }

    ArrayList<TransferFileEntry> getFileList(String linkDirectory, Object target) throws TransferGetFileListException;

    TransferAPIMode getFileListModel();

    void downloadFile(TransferFileEntry entry, String saveFile, TransferDownloadProgressInterface progressInterface,
                      Bundle arg) throws TransferDownloadFileException;

    TransferAPIMode getDownloadFileModel();

    void getThumbnail(TransferFileEntry entry, String saveFile, OnDownloadListener listener) throws TransferGetThumbnailException;

    TransferAPIMode getThumbnailModel();

    void attach(Context context);

    void detach();
}
