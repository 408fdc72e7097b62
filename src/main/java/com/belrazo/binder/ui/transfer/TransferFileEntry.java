package com.belrazo.binder.ui.transfer;

/**
 * A drive, folder or file in a place to fetch files from.
 */
public class TransferFileEntry {

    public enum FileEntryType {
        ENTRY_DRIVE,
        ENTRY_FOLDER,
        ENTRY_FILE
    }

    public String mFileName;
    public String mPath;
    public FileEntryType mType = FileEntryType.ENTRY_FILE;
    public boolean mIsDir;
    public String mModified;
    public long mSize;
    public String mMimeType;
    public boolean mHasThumbnail;
    public boolean mRequestThumbnail;
    public String mThumbnail;
    public boolean mIsSupportingDownload;
    /** What the place itself knows the entry as. */
    public Object mOriginalEntry;

    public boolean isDir() {
        return mIsDir;
    }
}
