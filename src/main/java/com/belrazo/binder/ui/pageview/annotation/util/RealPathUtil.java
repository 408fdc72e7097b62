/*
 * Resolves a content Uri to a filesystem path by reading the MediaStore images DATA column, with
 * one method per platform range. The API 19 method handles document-provider Uris itself by
 * looking the image up by id. It hands any other Uri to the API 11 to 18 method, which queries the
 * Uri directly through a CursorLoader. The below-API-11 method runs the same direct query on the
 * content resolver.
 */
package com.belrazo.binder.ui.pageview.annotation.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {

    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        // Stays an empty string when the document lookup finds no row, while the fallback method
        // returns null in that case.
        String filePath = "";
        String wholeID = String.valueOf(uri);

        // Split at colon, use second item in the array
        if (wholeID.contains("documents")) {
            // Document ids take the form type:number, so "image:42" yields "42", which is then
            // matched against the images table _ID.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};

            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        } else {
            // Any Uri whose text lacks "documents" is treated as a plain media Uri and queried
            // directly.
            filePath = getRealPathFromURI_API11to18(context, uri);
        }
        return filePath;
    }

    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        // Calls the loader's query on the current thread rather than through a LoaderManager, so
        // the caller waits for the result.
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; an empty result leaves null.
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }


    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index
                = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        // Reads the first row's path without checking whether moveToFirst found one.
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }
}
