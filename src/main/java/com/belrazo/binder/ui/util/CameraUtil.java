package com.belrazo.binder.ui.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

/**
 * Starts camera capture and crop flows from a Fragment. Results come back to the fragment under
 * the given request code.
 */
public class CameraUtil {
    private final static String logTag = CameraUtil.class.getSimpleName();
    public static String APPLICATION_ID;

    /**
     * Constructor
     */
    private CameraUtil() {

    }

    /**
     * <p/>
     * Starts an intent for image capture. Callers should add an Activity Result Listener by implementing
     * startActivityForResult via a callback.
     * <p/>
     *
     */
    public static void takePhoto(Fragment fragment, int requestCode) {
        // The photo is written to a content Uri under this app's package authority. The flags
        // below grant the camera app read and write access to it.
        Uri imageFileUri = Uri.parse(String.format("content://%s/cameraPicture", ApplicationDelegate.getPackageName()));
        if(fragment == null || imageFileUri == null){
            return;
        }

        // When this returns true, permissions are requested with code 105 instead of starting the
        // camera, so the caller has to try again after the grant.
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA)) {
            Log.i(logTag, "Request <CAMERA> permission");
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},105);
            return;
        }

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }
    /**
     * Starts an intent for camera video capture.
     * <p/>
     * Callers should add an Activity Result Listener by implementing startActivityForResult via a callback.
     *
     * @param requestCode
     */
    public static void takeVideo(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }

        // Does nothing when no activity can handle video capture.
        if (!isIntentAvailable(ApplicationDelegate.getContext(), MediaStore.ACTION_VIDEO_CAPTURE)) {
            return;
        }

        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA)) {
            Log.i(logTag, "Request <CAMERA> permission");
            if (AndroidUtils.isAndroidM()) {
                // Permissions are requested only on Android M and later. Below that the call just
                // returns.
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},106);
            }
            return;
        }
        final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Determine if an intent-activity exists.  Used to test if our device has a camera (or can handle incoming requests)
     *
     * @param context
     * @param action
     * @return
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY keeps only the activities an implicit startActivity could actually
        // resolve to.
        return list.size() > 0;
    }

    /**
     * Run Crop Image from ImageUri
     * @param context
     * @param fragment
     * @param storePath
     */
    public static void cropImage(Context context, Fragment fragment, String storePath) {
        // storePath must not be null, because new File(null) throws NullPointerException.
        File file = new File(storePath);
        Uri uri = Uri.fromFile(file);
        cropImage(context, fragment, uri);
    }

    /**
     * Run Crop Image from ImageUri
     * @param context
     * @param fragment
     * @param source
     */
    public static void cropImage(Context context, Fragment fragment, Uri source) {
        // Output always goes to the same cache file, named cropped, so each run overwrites the
        // previous one.
        Crop.of(source, Uri.fromFile(new File(context.getCacheDir(), "cropped"))).asSquare().withMaxSize(200, 200).start(context, fragment);
    }
}
