package com.evrizo.mobile.android.shell;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The device's media store (Robolectric has none): the pictures (or, for MediaStore.Video, the videos) in the device's
 * storage, newest first, as MediaStore.Images answers them (_id, _data, date_added).
 */
public class DeviceMedia extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        MatrixCursor cursor = new MatrixCursor(columns);
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches(uri.getPathSegments().contains("video") ? "(?i).+\\.mp4" : "(?i).+\\.(png|jpe?g|gif)"));
        if (files == null) return cursor;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = 0; i < files.length; i++) {
            cursor.addRow(new Object[]{i + 1, files[i].getAbsolutePath(), files[i].lastModified() / 1000});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
