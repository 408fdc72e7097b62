package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * The phone's photos, newest first.
 */
public class MediaDAO {

    public static Cursor getMediaPhotos(Context context) {
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
