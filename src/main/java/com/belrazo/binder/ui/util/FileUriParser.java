package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Between files and the content uris that other apps hand over or receive.
 */
public class FileUriParser {

    /**
     * A uri that other apps may read, through the app's file provider.
     */
    public static Uri fileToUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static String getFileNameFromContentUri(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).getName();
        }
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The path of a local copy of the uri's content (a file uri is its own path), or null.
     */
    public static String uriToCacheFilepath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String name = FileNameCleaner.cleanFileName(getFileNameFromContentUri(uri, context.getContentResolver()));
        if (name.isEmpty()) {
            name = "shared_" + System.currentTimeMillis();
        }
        File out = new File(context.getCacheDir(), name);
        // The URI may stand for this very file (one of the cache's, shared through the app's provider),
        // so the copy is written beside it and then takes its place.
        File copy = new File(context.getCacheDir(), name + ".part");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return copy.renameTo(out) ? out.getAbsolutePath() : null;
    }
}
