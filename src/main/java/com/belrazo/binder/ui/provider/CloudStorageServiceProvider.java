package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * A partner app's cloud storage: opens its file chooser for the picked entry.
 */
public interface CloudStorageServiceProvider {
    void startFileChooser(Context context, int entryId, Bundle args);

    /** The partner's own entries for the add-file panel. */
    List<FileImportEntry> getExtEntries();

    int getIconRes(int entryId);

    int getLabelRes(int entryId);
}
