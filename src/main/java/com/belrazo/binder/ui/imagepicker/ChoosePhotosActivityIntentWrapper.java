package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The intent of the photo picker: starts it, and carries back the chosen photos' paths and
 * whether they go at original size.
 */
public class ChoosePhotosActivityIntentWrapper {
    private static final String EXTRA_ASSET_PATHS = "asset_path_list";
    private static final String EXTRA_ORIGINAL_SIZE = "original_size";
    private final Intent intent;

    public ChoosePhotosActivityIntentWrapper(Context context) {
        this.intent = new Intent(context, MultiImagePickerActivity.class);
    }

    public ChoosePhotosActivityIntentWrapper(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public void startActivityForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    public void setAssetPathList(List<String> paths) {
        intent.putStringArrayListExtra(EXTRA_ASSET_PATHS, new ArrayList<>(paths));
    }

    public List<String> getAssetPathList() {
        List<String> paths = intent.getStringArrayListExtra(EXTRA_ASSET_PATHS);
        return paths != null ? paths : new ArrayList<String>();
    }

    public void setOriginalSize(boolean originalSize) {
        intent.putExtra(EXTRA_ORIGINAL_SIZE, originalSize);
    }

    public boolean isOriginalSize() {
        return intent.getBooleanExtra(EXTRA_ORIGINAL_SIZE, false);
    }
}
