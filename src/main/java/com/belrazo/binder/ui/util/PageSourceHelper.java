/*
 * Turns activity results from camera, gallery, photo chooser, video and location screens into
 * Messages, runs each Message through an ImageProcessor, and hands the result to the caller's
 * PageSourceCallback. onActivityResult picks a branch by request code. Each branch that goes ahead
 * builds a Message whose what is 1011 and whose arg1 marks the branch, then passes it to
 * processMessage. Every branch except the chooser puts an info object in obj and the result Intent
 * in the Bundle under "data". Temp image files get names from the shared timestamp format and sit
 * in the app cache directory.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PageSourceHelper {
    private static final String TAG = PageSourceHelper.class.getSimpleName();

    /**
     * The pattern gives eight date digits, an underscore and six time digits. It supplies the base
     * name for createTempImageFile() and the IMG_ name used when a camera shot is renamed. One
     * instance is shared by all callers.
     */
    public static final SimpleDateFormat FILE_NAME_GENERATOR =
            new SimpleDateFormat("yyyyMMdd_HHmmss");

    private PageSourceHelper() {
    }

    /**
     * The name has one-second resolution, so two calls within the same second return the same
     * File.
     */
    public static File createTempImageFile() {
        return createTempImageFile(FILE_NAME_GENERATOR.format(new Date()));
    }

    /**
     * Only builds the path and creates nothing on disk. For example, "scan" gives
     * <cacheDir>/scan.jpg. A null or empty name is rejected because it would leave only ".jpg".
     */
    public static File createTempImageFile(String baseName) {
        if (TextUtils.isEmpty(baseName)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }
        String actualName = baseName + ".jpg";
        return new File(getTempFolder(), actualName);
    }

    public static File getTempFolder() {
        // Uses the application context from ApplicationDelegate, so the folder does not depend on
        // any Activity. The system may delete cache files when storage runs low.
        return ApplicationDelegate.getContext().getCacheDir();
    }

    /**
     * Call this from an Activity's onActivityResult. A request code with no case falls out of the
     * switch and sends nothing. The same happens for branches that break on missing data, so the
     * callback is not called for them.
     */
    public static void onActivityResult(Context context, PageSourceCallback callback,
            int requestCode, int resultCode, Intent data) {
        // only RESULT_OK (-1) is handled
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            case 2: {
                Message msg = Message.obtain(null, 1011);
                msg.arg1 = 6;
                ImageProcessor.BitmapInfo info = new ImageProcessor.BitmapInfo();
                msg.obj = info;
                Bundle bundle = new Bundle();
                // The raw result Intent is forwarded unchecked. A null data is stored as null in
                // the Bundle.
                bundle.putParcelable("data", data);
                msg.setData(bundle);
                processMessage(context, msg, callback);
                return;
            }

            // picture taken by the camera
            case 3: {
                Log.d(TAG, "onTakePhotoRequest()");
                Message msg = Message.obtain(null, 1011);
                msg.arg1 = 1;

                ImageProcessor.BitmapInfo info = new ImageProcessor.BitmapInfo();
                // The camera is expected to have written taken_picture.jpg in the temp folder.
                // Moving it to a timestamped IMG_ name frees that fixed name for the next shot.
                File picture = new File(ApplicationDelegate.getTempFolder(),
                        "taken_picture.jpg");
                String finalName =
                        "IMG_" + FILE_NAME_GENERATOR.format(
                                new Date())
                                + ".jpg";
                File dest =
                        new File(ApplicationDelegate.getTempFolder(),
                                finalName);
                // If this throws, the message is still sent, with no image info, so the caller
                // unlocks the rotation and adds nothing.
                try {
                    // Commons IO moveFile throws if the destination already exists, so two shots
                    // within the same second take the catch branch.
                    FileUtils.moveFile(picture, dest);
                    info.originalPath = dest.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                    info = null;
                }
                msg.obj = info;
                processMessage(context, msg, callback);
                return;
            }

            // photos picked in the photo chooser
            case 7: {
                handleChoosePhotosResult(context, data, callback);
                return;
            }

            // video taken by the camera
            case 6: {
                // Without a content Uri there is nothing to process. The break leaves the switch,
                // no message is sent and the callback is not called.
                if (data == null || data.getData() == null) {
                    Log.e(TAG,
                            "onTakeVideoRequest(), it does not work well on some devices.");
                    break;
                }
                Message msg = Message.obtain(null, 1011);
                msg.arg1 = 5;
                ImageProcessor.VideoInfo info = new ImageProcessor.VideoInfo();
                msg.obj = info;
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", data);
                msg.setData(bundle);
                processMessage(context, msg, callback);
                return;
            }
            // Same shape as the recorded-video branch, but with its own arg1 and no check on data.
            case 5: {
                Message msg = Message.obtain(null, 1011);
                msg.arg1 = 4;
                ImageProcessor.VideoInfo info = new ImageProcessor.VideoInfo();
                msg.obj = info;
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", data);
                msg.setData(bundle);
                processMessage(context, msg, callback);
                return;
            }
            case 8: {
                // A null Intent ends quietly, while an Intent without a Uri is logged first. Both
                // skip the callback.
                if (data == null) {
                    break;
                }
                if (data.getData() == null) {
                    Log.e(TAG,
                            "onInsertPictureRequest(), it does not work well on some devices.");
                    break;
                }

                Message msg = Message.obtain(null, 1011);
                msg.arg1 = 7;
                ImageProcessor.BitmapInfo info = new ImageProcessor.BitmapInfo();
                msg.obj = info;
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", data);
                msg.setData(bundle);
                processMessage(context, msg, callback);
                return;
            }
            case 10: {
                onGeoLocationRequest(context, data, callback);
                return;
            }
        }
    }

    /**
     * Turns each asset path from the chooser into an Intent carrying it as a Uri. The processor
     * then gets the same shape as single-pick results, only as a list. An empty selection still
     * sends a message, with an empty list.
     */
    @SuppressWarnings("unchecked")
    private static void handleChoosePhotosResult(Context context,
            Intent data, PageSourceCallback callback) {
        ChoosePhotosActivityIntentWrapper wrapper = new ChoosePhotosActivityIntentWrapper(data);
        List<String> imgUriStrList = new ArrayList<String>();
        for (String assetPath : wrapper.getAssetPathList()) {
            imgUriStrList.add(assetPath);
        }
        List<Intent> intentList = new ArrayList<Intent>();
        for (String imgUriStr : imgUriStrList) {
            Uri imgUri = Uri.parse(imgUriStr);
            Intent intent = new Intent();
            intent.setData(imgUri);
            intentList.add(intent);
        }
        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 2;
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable) intentList);
        // Carries the chooser's original-size choice alongside the list.
        bundle.putBoolean("original_size", wrapper.isOriginalSize());
        msg.setData(bundle);
        processMessage(context, msg, callback);
    }

    public static void onGeoLocationRequest(Context context,
            Intent data, PageSourceCallback callback) {
        // A null Intent returns before any Message is built, so the callback is not called.
        if (data == null) {
            return;
        }
        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 8;
        ImageProcessor.BitmapInfo info = new ImageProcessor.BitmapInfo();
        msg.obj = info;
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);
        processMessage(context, msg, callback);
    }

    /**
     * Creates a new ImageProcessor for every call. The anonymous subclass only forwards the
     * processed Message to the callback. With a null callback the work still runs, but its result
     * is dropped.
     */
    private static void processMessage(Context context, Message msg,
            final PageSourceCallback pageSourceCallback) {
        new ImageProcessor(context) {
            @Override
            protected final void onPostExecute(Message msg1) {
                Message msg = msg1;
                if (pageSourceCallback != null) {
                    pageSourceCallback.onPostExecute(msg);
                }
            }
        }.execute(msg);
    }

    /**
     * Receives the Message once ImageProcessor finishes. Its arg1 tells which branch produced it.
     */
    public interface PageSourceCallback {
        void onPostExecute(Message msg1);
    }
}
