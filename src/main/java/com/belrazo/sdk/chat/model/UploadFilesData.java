package com.belrazo.sdk.chat.model;

import java.util.List;

/**
 * Files that the user picked to upload into a chat, with the largest size allowed.
 */
public class UploadFilesData {
    private final long maxFileSize;
    private final List<String> paths;

    public UploadFilesData(long maxFileSize, List<String> paths) {
        this.maxFileSize = maxFileSize;
        this.paths = paths;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public List<String> getPaths() {
        return paths;
    }
}
