/*
 * Starts pickers for photos and videos from a fragment, and writes images and videos into an album
 * folder under DCIM, announcing each saved file to the media scanner. getAlbumDirectoryPath
 * supplies that folder to every save and lookup. getFilePathFromContent turns a content Uri into a
 * file path through MediaStore's DATA column.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryUtil {

    private static final String TAG = GalleryUtil.class.getSimpleName();

    private GalleryUtil() {
    }

    public static void pickPhoto(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }

        // When AndroidUtils.checkSelfPermission returns true, READ_EXTERNAL_STORAGE is requested
        // with code 120 and no picker opens; requestCode is used only by the ACTION_PICK image
        // picker on the other branch.
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            fragment.requestPermissions(perms, 120);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void pickPhotos(Context context, Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        // No permission check here; the wrapper starts its activity for a result under
        // requestCode.
        new ChoosePhotosActivityIntentWrapper(context).startActivityForResult(fragment, requestCode);
    }

    public static void pickVideos(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }

        // Same pattern as pickPhoto, but the permission request uses code 115 and the picker
        // targets the external video collection.
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            fragment.requestPermissions(perms, 115);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * DCIM/Belrazo is created on demand on every call.
     */
    private static String getAlbumDirectoryPath() {
        File mediaStorageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        mediaStorageDir = new File(mediaStorageDir, "Belrazo");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        return mediaStorageDir.getAbsolutePath();
    }

    /**
     * path is a base name: ".jpg" is appended and the file is looked up in DCIM/Belrazo. Null or
     * empty gives false.
     */
    public static boolean exist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(getAlbumDirectoryPath(), String.format("%s.jpg", path));
        return file.exists();
    }

    /**
     * Writes a JPEG at quality 100 into DCIM/Belrazo, replacing any file of the same name. A failed
     * write returns before the MediaStore insert and the scan.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, String path) {
        // path is a base name, so "scan_1" becomes scan_1.jpg in the album folder.
        File file = new File(getAlbumDirectoryPath(), String.format("%s.jpg", path));

        // A failed close counts as a failed write.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ContentValues values = new ContentValues();
        // The MediaStore row records the absolute path and JPEG type, and the scan broadcast then
        // asks the media scanner to index the same file.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));
    }

    /**
     * Copies the file into the album as its name plus ".mp4", e.g. "/cache/rec123" becomes
     * rec123.mp4, leaving the source in place. A null path, missing source or failed copy returns
     * without a scan broadcast.
     */
    public static void saveVideoToAlbum(Context context, String path) {
        if (path == null) {
            return;
        }

        File outFile = new File(path);
        if (!outFile.exists()) {
            return;
        }

        File file = new File(getAlbumDirectoryPath(), String.format("%s.mp4", outFile.getName()));

        try {
            org.apache.commons.io.FileUtils.copyFile(outFile, file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));
    }

    public static String getFilePathFromContent(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        /* content uri */
        String[] proj_photo = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested. The first row's value is returned, or null when the
        // query has no rows or the cursor is null.
        Cursor cursor = context.getContentResolver().query(uri, proj_photo, null, null, null);
        Log.d(TAG, "file path=" + uri.toString());
        if (cursor != null) {
            String file_path = null;
            if (cursor.moveToFirst()) {
                file_path = cursor.getString(cursor.getColumnIndex(
                        proj_photo[0]));
            }
            cursor.close();
            /* file path */
            return file_path;
        } else {
            Log.e(TAG, "Cursor is null at file path " + uri);
            return null;
        }
    }
}
