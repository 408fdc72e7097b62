package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.os.Bundle;

/**
 * A partner app's cloud storage: opens its file chooser for the picked entry.
 */
public interface CloudStorageServiceProvider {
    void startFileChooser(Context context, int entryId, Bundle args);
}
