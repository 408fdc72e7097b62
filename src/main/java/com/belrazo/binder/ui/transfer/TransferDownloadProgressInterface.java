package com.belrazo.binder.ui.transfer;

/**
 * Hears how a file download goes.
 */
public interface TransferDownloadProgressInterface {
    void onDownloadProgress(long complete, long total);

    void onDownloadSingleFileCompleted(boolean error);
}
