/*
 * Fetches the thumbnail for one entry through a TransferAPI and reports the local path to a
 * listener. A synchronous API writes to a path built under cacheDir, and the entry's mThumbnail is
 * set before success is reported. An asynchronous API receives a null path and reports the file it
 * produced through an OnDownloadListener, which forwards completion and errors and ignores
 * progress.
 */
package com.belrazo.binder.ui.transfer;

public class TransferGetThumbnailTask {
    private TransferAPI api = null;
    private TransferFileEntry entry = null;
    private String cacheDir = null;

    public TransferGetThumbnailTask(TransferAPI api, TransferFileEntry entry, String cacheDir) {
        this.api = api;
        this.entry = entry;
        this.cacheDir = cacheDir;
    }

    /**
     * Keeps the text after the last '/' or '\\', so "a/b\\c.png" gives "c.png", and a name with no
     * separator is returned whole.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(index + 1);
    }

    public interface OnGetThumbnailTaskListener {
        void onGetThumbnailSuccess(String path);

        void onGetThumbnailFailed(String id, final int errCode, String message);
    }

    public void execute(final OnGetThumbnailTaskListener listener) {
        if (api == null) {
            if (listener != null) {
                // -1 marks failures raised in this class rather than error codes reported by the
                // API.
                listener.onGetThumbnailFailed(null, -1, "Api is null");
            }
            return;
        }

        if (api.getThumbnailModel() == TransferAPI.TransferAPIMode.Synchronous) {
            // The name follows "thumb" directly: cacheDir "/cache" and file "x.jpg" give
            // "/cache/thumbx.jpg".
            String thumbPath = cacheDir + "/thumb" + lastPathSegment(entry.mFileName);
            try {
                api.getThumbnail(entry, thumbPath, null);
                // mThumbnail is set only after getThumbnail returns without throwing.
                entry.mThumbnail = thumbPath;
            } catch (TransferGetThumbnailException e) {
                if (listener != null) {
                    listener.onGetThumbnailFailed(null, -1, e.getMessage());
                }
                return;
            }
            if (listener != null) {
                listener.onGetThumbnailSuccess(entry.mThumbnail);
            }
        } else if (api.getThumbnailModel() == TransferAPI.TransferAPIMode.Asynchronous) {
            try {
                api.getThumbnail(entry, null, new TransferAPI.OnDownloadListener() {
                    @Override
                    public void onComplete(String id, String localPath) {
                        listener.onGetThumbnailSuccess(localPath);
                    }

                    @Override
                    public void onError(String id, final int errCode, String message) {
                        listener.onGetThumbnailFailed(id, errCode, message);
                    }

                    @Override
                    public void onProgressUpdate(String id, long currentPosition, long totalSize) {

                    }
                });
            } catch (TransferGetThumbnailException e) {
                listener.onGetThumbnailFailed(null, -1, e.getMessage());
            }
        }
    }
}
