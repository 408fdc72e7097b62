/*
 * Prepares media records from camera, gallery, recording and place-picker results on a background
 * thread. doInBackground reads the request kind from the input Message's arg1, takes a BitmapInfo
 * or VideoInfo from obj and the picker Intent or Intents from the Bundle under EXTRA_DATA. It
 * fills in processed paths, thumbnail paths and sizes, then returns them in a new Message whose
 * arg1 echoes the request. Every image request goes through processBitmap2, which reads the bounds
 * first and downsamples only images above 1024*1024 pixels. Video requests use
 * MediaMetadataRetriever for size, duration and one frame, which is saved as a scaled background
 * and a cropped thumbnail. The info objects the caller passes in are filled in place and handed
 * back; multi-pick builds new BitmapInfo objects instead.
 */
package com.belrazo.binder.ui.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.imagecache.ImageResizer;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ExifBitmapUtils;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes one request Message and produces one result Message; only params[0] is read, and it is
 * kept in currentMessage for the whole run.
 */
public class ImageProcessor extends AsyncTask<Message, Integer, Message> {
    /**
     * Request codes carried in Message.arg1 and matched by the switch in doInBackground;
     * ACTION_TAKE_VIDEO and ACTION_PICK_VIDEO share one branch.
     */
    public static final int ACTION_TAKE_PHOTO = 1;
    public static final int ACTION_PICK_PHOTOS = 2;
    public static final int ACTION_CREATE_RECORD = 3;
    public static final int ACTION_PICK_VIDEO = 4;
    public static final int ACTION_TAKE_VIDEO = 5;
    public static final int ACTION_PICK_PHOTO = 6;
    public static final int ACTION_INSERT_PICTURE = 7;
    public static final int ACTION_GEO_LOCATION = 8;
    /**
     * Bundle keys for the request. EXTRA_DATA holds a single Intent parcelable for most actions,
     * but a serializable List of Intents for ACTION_PICK_PHOTOS, the only action that reads
     * EXTRA_ORIGINAL_SIZE.
     */
    public static final String EXTRA_SOURCE_FILE = "sourceFile";
    public static final String EXTRA_TARGET_FOLDER = "targetFolder";
    public static final String EXTRA_ORIGINAL_SIZE = "original_size";
    public static final String EXTRA_DATA = "data";
    private static final String logTag = ImageProcessor.class.getSimpleName();
    /**
     * Used for the ContentResolver when decoding content Uris and as the data source context for
     * picked videos.
     */
    private final Context context;
    private Message currentMessage;

    public ImageProcessor(Context context) {
        this.context = context;
    }

    /**
     * Writes bm as a JPEG at the given quality (0 to 100) and returns the absolute path, or null
     * when the bitmap is missing or recycled, the file is null, or compress reports failure. The
     * bitmap is recycled in the finally block whatever the outcome, so the caller must not draw or
     * reuse it afterwards.
     */
    private static String saveBitmapToFile(Bitmap bm, File file, int quality) {
        if (bm == null || bm.isRecycled()) {
            return null;
        }

        if (file == null) {
            return null;
        }

        // Parent folders are created first so that opening the output stream does not fail on a
        // new folder; a failed createNewFile is only printed, and the stream open below then
        // decides the result.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String absolutePath = null;
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            boolean compressed = bm.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.close();
            // A path is returned only when compress reports success; a false result leaves
            // absolutePath null even though the file may now exist and be empty.
            if (compressed) {
                absolutePath = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bm.recycle();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return absolutePath;
    }

    /**
     * ThumbnailUtils.extractThumbnail scales and center-crops to exactly width by height, so a
     * 1920x1080 source asked for 380x336 keeps the middle of the frame. The crop is recycled by
     * saveBitmapToFile; the caller's image is not.
     */
    public static String createThumbnail(Bitmap image, File file, int width, int height, int quality) {
        Bitmap bmp = ThumbnailUtils.extractThumbnail(image, width, height);
        return saveBitmapToFile(bmp, file, quality);
    }

    @Override
    protected Message doInBackground(Message... params) {
        Message ret;
        // A missing or null request yields a null result rather than an empty Message.
        if (params == null || params.length == 0) {
            return null;
        }
        currentMessage = params[0];
        if (currentMessage == null) {
            return null;
        }
        // A fresh Message carries the result so the request Message is left untouched; arg1 is
        // copied so the receiver can tell which action finished. Unknown codes fall to default and
        // return this Message with what left at zero and no obj.
        ret = Message.obtain();
        ret.arg1 = currentMessage.arg1;
        switch (currentMessage.arg1) {
            // Photo from the camera: obj is a BitmapInfo the caller has already filled with the
            // captured file's path or Uri, and it is processed with a thumbnail.
            case ACTION_TAKE_PHOTO: {
                ret.what = 1012;
                if (currentMessage.obj != null) {
                    BitmapInfo info = (BitmapInfo) currentMessage.obj;
                    processBitmapWithoutOriginalSize(info, false, true);
                    ret.obj = info;
                }
                break;
            }
            // Single gallery pick. originalPath is cleared so processBitmap2 takes the Uri route:
            // it decodes through the ContentResolver, names the temp files with a random UUID and
            // always re-encodes the image into a temp JPEG.
            case ACTION_PICK_PHOTO: {
                ret.what = 1012;
                if (currentMessage.obj != null) {
                    Bundle bundle = currentMessage.getData();
                    if (bundle != null) {
                        BitmapInfo info = (BitmapInfo) currentMessage.obj;
                        Intent data = bundle.getParcelable(EXTRA_DATA);
                        if (context != null) {
                            Uri uri = data.getData();
                            info.uri = uri;
                            info.originalPath = null;
                            processBitmapWithoutOriginalSize(info, false, true);
                            ret.obj = info;
                        }
                    }
                }
                break;
            }
            case ACTION_PICK_PHOTOS: {
                ret.what = 1012;
                Bundle argz = currentMessage.getData();
                if (argz != null) {
                    boolean isOriginalSize = argz.getBoolean(EXTRA_ORIGINAL_SIZE, false);
                    List<BitmapInfo> list = new ArrayList<BitmapInfo>();
                    List<Intent> intentList = (List<Intent>) argz.getSerializable(EXTRA_DATA);
                    if (context != null) {
                        String path = null;
                        for (Intent data : intentList) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                String scheme = uri.getScheme();
                                Log.i(logTag, "ACTION_PICK_PHOTOS - scheme = " + scheme);
                                if (scheme != null) {
                                    if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                                        path = GalleryUtil.getFilePathFromContent(context, uri);
                                    } else {
                                        path = uri.getPath();
                                    }
                                } else {
                                    path = uri.getPath();
                                }
                                Log.i(logTag, "ACTION_PICK_PHOTOS - path = " + path);
                            } else {
                                // A null Uri or unresolvable path stops the loop; images already
                                // handled stay in the result list and the later ones are dropped,
                                // so the list can be shorter than the input.
                                break;
                            }
                            if (path == null) {
                                Log.e(logTag, "ACTION_PICK_PHOTOS - file path is invalid");
                                break;
                            }
                            BitmapInfo info = new BitmapInfo();
                            info.useOriginalSize = isOriginalSize;
                            info.originalPath = path;
                            list.add(info);
                            processBitmap2(info, false, true, isOriginalSize);
                        }
                        ret.obj = list;
                    }
                }
                break;
            }
            // Recorded video: obj is a VideoInfo whose path points at the file on disk. The result
            // uses a different what code than the other actions, and a missing or nonexistent file
            // leaves ret.obj null.
            case ACTION_CREATE_RECORD: {
                ret.what = 1013;
                if (currentMessage.obj != null) {
                    VideoInfo info = (VideoInfo) currentMessage.obj;
                    String cameraVideoPath = info.path;
                    if (TextUtils.isEmpty(cameraVideoPath)) {
                        break;
                    }
                    File videoFile = new File(cameraVideoPath);
                    if (!videoFile.exists()) {
                        Log.e(logTag, "file not found");
                        break;
                    }
                    File rootFile = videoFile.getParentFile();

                    MediaMetadataRetriever m = new MediaMetadataRetriever();
                    try {
                        m.setDataSource(info.path);
                        String mddata = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        try {
                            info.length = Long.parseLong(mddata);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Frame search starts 3 seconds past the reported duration and steps back
                        // one second at a time until a frame comes back or the time reaches zero.
                        // For a 5000 ms clip it tries 8,000,000 µs, then 7,000,000, and so on down
                        // to 0. getFrameAtTime takes microseconds, hence the two factors of 1000.
                        float seconds = 3.0f + ((float) info.length) / 1000.0f;
                        Log.d(logTag, "doInBackground seconds =" + seconds);
                        Bitmap cameraVideoThumbnail = m.getFrameAtTime((int) (seconds * 1000.0f * 1000.0f));
                        while (cameraVideoThumbnail == null) {
                            seconds = seconds - 1.0f;
                            cameraVideoThumbnail = m.getFrameAtTime((int) (seconds * 1000.0f * 1000.0f));
                            if (seconds <= 0.0f || cameraVideoThumbnail != null) {
                                break;
                            }
                        }

                        // When no timed frame is found, the retriever's default frame is used.
                        if (cameraVideoThumbnail == null) {
                            cameraVideoThumbnail = m.getFrameAtTime();
                        }
                        if (cameraVideoThumbnail != null) {
                            // Background and thumbnail are written beside the video and share one
                            // millisecond timestamp prefix, so the two files of one recording pair
                            // up by name.
                            String timeStamp = String.valueOf(System.currentTimeMillis());

                            File backgroundFile = new File(rootFile, timeStamp + "background.jpg");
                            // Target size comes from the width and height the caller put in info,
                            // fitted inside 1024x1024; after saving, width and height are replaced
                            // by the decoded bounds of the background file.
                            int[] w_h = ImageProcessor.getSizeInFrameWithAspect(info.width, info.height, 1024, 1024);
                            info.backgroupPath = ImageUtil.createScaledBitmap(cameraVideoThumbnail, backgroundFile, w_h[0], w_h[1], 85);

                            info.thumbnailPath = ImageUtil.createThumbnail(cameraVideoThumbnail, new File(videoFile.getParentFile(), timeStamp + "thumbnail.jpg"), 380, 336, 90);
                            BitmapFactory.Options bitmapOptions = ImageUtil.getBitmapOptions(info.backgroupPath);
                            info.width = bitmapOptions.outWidth;
                            info.height = bitmapOptions.outHeight;
                        }
                    } catch (Exception e) {
                        Log.e(logTag, "ACTION_CREATE_RECORD - ", e);
                    } finally {
                        try {
                            m.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ret.obj = info;
                }
                break;
            }
            // Inserts a picture from a picker Intent, resolving its Uri to a file path the same
            // way as multi-pick; an empty path leaves ret.obj null.
            case ACTION_INSERT_PICTURE: {
                ret.what = 1012;
                if (currentMessage.obj != null) {
                    Bundle bundle = currentMessage.getData();
                    if (bundle != null) {
                        BitmapInfo info = (BitmapInfo) currentMessage.obj;
                        Intent data = bundle.getParcelable(EXTRA_DATA);
                        if (context != null) {
                            String filePath = null;
                            Uri uri = data.getData();
                            if (uri != null) {
                                String scheme = uri.getScheme();
                                Log.i(logTag, "extractFilePathFromUri(), scheme = " + scheme);
                                if (scheme != null) {
                                    if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                                        filePath = GalleryUtil.getFilePathFromContent(context, uri);
                                    } else {
                                        filePath = uri.getPath();
                                    }
                                } else {
                                    filePath = uri.getPath();
                                }
                                Log.i(logTag, "extractFilePathFromUri(), path = " + filePath);
                            }
                            if (TextUtils.isEmpty(filePath)) {
                                Log.e(logTag, "ACTION_INSERT_PICTURE - file path is invalid");
                                break;
                            }
                            info.originalPath = filePath;
                            // No thumbnail is requested. Images at or below 1024*1024 pixels are
                            // then not decoded at all, and info.path is the original file.
                            processBitmapWithoutOriginalSize(info, false, false);
                            ret.obj = info;
                        }
                    }
                }
                break;
            }
            // Taken or picked video arrives as a content Uri. Width and height come from the
            // metadata, and a parse failure on the width also skips the height, since both share
            // one try. Duration is stored in milliseconds.
            case ACTION_TAKE_VIDEO:
            case ACTION_PICK_VIDEO: {
                ret.what = 1012;
                if (currentMessage.obj != null) {
                    Bundle bundle = currentMessage.getData();
                    if (bundle != null) {
                        VideoInfo info = (VideoInfo) currentMessage.obj;
                        Intent data = bundle.getParcelable(EXTRA_DATA);
                        Uri uri = data.getData();
                        ExifBitmapUtils.createExifBitmapAdjusterFromUri(uri).getRotation();
                        info.uri = uri;

                        MediaMetadataRetriever m = new MediaMetadataRetriever();

                        try {
                            m.setDataSource(context, uri);

                            String mdwidth = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String mdheight = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            try {
                                info.width = Integer.valueOf(mdwidth);
                                info.height = Integer.valueOf(mdheight);
                            } catch (NumberFormatException e) {
                                Log.e(logTag, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                            }

                            String mddata = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            try {
                                info.length = Long.parseLong(mddata);
                            } catch (NumberFormatException e) {
                                Log.e(logTag, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                            }

                            // Only the retriever's default frame is used here, and the two images
                            // go to the app pictures folder rather than beside the video.
                            Bitmap cameraVideoThumbnail = m.getFrameAtTime();
                            if (cameraVideoThumbnail != null) {
                                String timeStamp = String.valueOf(System.currentTimeMillis());

                                File backgroundFile = new File(ApplicationDelegate.getPicturesFolder(), timeStamp + "background.jpg");
                                // Sizing uses the metadata width and height just read; if they
                                // could not be parsed, the values already in info are used.
                                int[] w_h = ImageProcessor.getSizeInFrameWithAspect(info.width, info.height, 1024, 1024);
                                info.backgroupPath = ImageUtil.createScaledBitmap(cameraVideoThumbnail, backgroundFile, w_h[0], w_h[1], 85);

                                info.thumbnailPath = ImageUtil.createThumbnail(cameraVideoThumbnail, new File(ApplicationDelegate.getPicturesFolder(), timeStamp + "thumbnail.jpg"), 380, 336, 90);
                            }
                        } catch (Exception e) {
                            Log.e(logTag, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                        } finally {
                            try {
                                m.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i(logTag, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO, info: {}", info);
                        ret.obj = info;
                    }
                }
                break;
            }
            // Image from the place picker: the MXPlace extra supplies the image path and the place
            // details. The details are stored as a JSON string under the tag geo_location, shaped
            // as title, address and a location object whose lat and lng are strings.
            case ACTION_GEO_LOCATION: {
                ret.what = 1012;
                if (currentMessage.obj != null) {
                    Bundle bundle = currentMessage.getData();
                    if (bundle != null) {
                        BitmapInfo info = (BitmapInfo) currentMessage.obj;
                        Intent data = bundle.getParcelable(EXTRA_DATA);
                        if (context != null) {
                            MXPlace mxPlace = (MXPlace) data.getSerializableExtra("place");
                            String filePath = mxPlace.getOriginalPath();
                            if (TextUtils.isEmpty(filePath)) {
                                Log.e(logTag, "ACTION_GEO_LOCATION - file path is invalid");
                                break;
                            }
                            info.originalPath = filePath;

                            JSONObject jsonLocation = new JSONObject();
                            JSONObject geoJSON = new JSONObject();
                            try {
                                jsonLocation.put("lat", String.valueOf(mxPlace.getLatitude()));
                                jsonLocation.put("lng", String.valueOf(mxPlace.getLongitude()));
                                geoJSON.put("title", mxPlace.getTitle());
                                geoJSON.put("address", mxPlace.getAddress());
                                geoJSON.put("location", jsonLocation);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("geo_location", geoJSON.toString());
                            info.tags = map;

                            processBitmapWithoutOriginalSize(info, false, true);
                            ret.obj = info;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return ret;
    }

    /**
     * Decodes a Uri stream with the given options and always closes the stream. With
     * inJustDecodeBounds set, the return value is null and only options.outWidth and outHeight are
     * filled. A Uri that cannot be opened throws FileNotFoundException to the caller.
     */
    private static Bitmap decodeUriStream(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // The delete flag is not passed on; the original file is always kept.
    private void processBitmapWithoutOriginalSize(BitmapInfo info, boolean deleteOriginalFile, boolean needThumb) {
        processBitmap2(info, false, needThumb, false);
    }

    /**
     * Fills info.path, info.thumbnailPath and info.outWidth/outHeight. It returns with nothing
     * changed when info is null or has neither an originalPath nor a Uri. When both are present,
     * the file path wins. followOriginal is only logged here.
     */
    private void processBitmap2(BitmapInfo info, boolean deleteOriginalFile, boolean needThumb, boolean followOriginal) {
        Log.d(logTag, "processBitmap(), useOriginalSize = " + followOriginal);
        if (info == null || (TextUtils.isEmpty(info.originalPath) && info.uri == null)) {
            return;
        }

        boolean isFilePath = !TextUtils.isEmpty(info.originalPath);

        ContentResolver resolver = context.getContentResolver();
        String filename = null;
        ExifBitmapUtils exifBitmapAdjuster = null;
        if (isFilePath) {
            filename = FilenameUtils.getBaseName(info.originalPath);
            exifBitmapAdjuster = ExifBitmapUtils.createExifBitmapAdjusterFromUri(Uri.parse(info.originalPath));
        } else {
            filename = UUID.randomUUID().toString();
            exifBitmapAdjuster = ExifBitmapUtils.createExifBitmapAdjusterFromUri(info.uri);
        }

        // A bounds-only decode reads the dimensions without allocating pixels, so the size test
        // below costs no memory. If the decode fails, BitmapFactory reports -1 for each side, the
        // product is 1, and the small-image branches are taken.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap adjustedBitmap = null;
        if (isFilePath) {
            BitmapFactory.decodeFile(info.originalPath, options);
        } else {
            try {
                decodeUriStream(resolver, info.uri, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        Bitmap bitmap;
        // Above 1,048,576 pixels the image is decoded downsampled toward 1024x1024. For example,
        // 2000x1500 (3,000,000 pixels) takes this branch, while 1000x1000 does not. Orientation is
        // corrected from EXIF, and the result is saved to a temp JPEG that becomes info.path.
        if (options.outWidth * options.outHeight > 1024 * 1024) {
            // create small size bitmap for upload and preview
            try {
                if (isFilePath) {
                    bitmap = ImageResizer.decodeFile(info.originalPath, 1024, 1024);
                } else {
                    bitmap = ImageResizer.decodeFile(resolver, info.uri, 1024, 1024);
                }
            } catch (OutOfMemoryError e) {
                Log.e(logTag, "processBitmap()", e);
                bitmap = null;
            }
            if (bitmap != null) {
                adjustedBitmap = exifBitmapAdjuster.getOrientationAdjustedBitmap(bitmap);
                info.path = BitmapHelper.saveImage(adjustedBitmap, false, Bitmap.CompressFormat.JPEG,
                        PageSourceHelper.createTempImageFile(filename));
                if (needThumb) {
                    info.thumbnailPath = BitmapHelper.createThumbnailImage(
                            adjustedBitmap,
                            0,
                            PageSourceHelper.createTempImageFile(String.format("%s_Preview",
                                    filename)));
                }
            }
        } else if (needThumb) {
            try {
                options.inJustDecodeBounds = false;
                if (isFilePath) {
                    bitmap = BitmapFactory.decodeFile(info.originalPath, options);
                } else {
                    bitmap = decodeUriStream(resolver, info.uri, options);
                }
            } catch (OutOfMemoryError e) {
                Log.e(logTag, "processBitmap()", e);
                bitmap = null;
            } catch (FileNotFoundException e) {
                Log.e(logTag, "processBitmap()", e);
                bitmap = null;
            }

            if (isFilePath) {
                info.path = info.originalPath;
            } else {
                info.path = BitmapHelper.saveImage(bitmap, false,
                        Bitmap.CompressFormat.JPEG,
                        PageSourceHelper.createTempImageFile(filename));
            }
            info.thumbnailPath = BitmapHelper.createThumbnailImage(bitmap, 0,
                    PageSourceHelper.createTempImageFile(String.format("%s_Preview",
                            filename)));
        } else {
            bitmap = null;
            info.path = info.originalPath;
        }

        // Output sizes are read from whichever file ended up in info.path, so they reflect any
        // downsampling done above.
        Pair<Integer, Integer> imageSize = ImageUtil.getImageSize(info.path);
        if (imageSize != null) {
            info.outWidth = imageSize.first;
            info.outHeight = imageSize.second;
        }

        if (deleteOriginalFile) {
            try {
                FileUtils.forceDelete(new File(info.originalPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both decoded bitmaps are released here, after every file that needs them has been
        // written.
        ImageRecycler.recycle(bitmap);
        ImageRecycler.recycle(adjustedBitmap);
    }

    /**
     * Returns width and height unchanged when they already fit, otherwise scales both by the
     * smaller of the two ratios so the aspect is kept. For 1920x1080 in 1024x1024, the scale is
     * min(0.533, 0.948) = 0.533, giving 1024x576. The results are truncated toward zero.
     */
    public static int[] getSizeInFrameWithAspect(int width, int height, int maxWidth, int maxHeight) {
        int[] iArr = new int[2];
        if (width <= maxWidth && height <= maxHeight) {
            iArr[0] = width;
            iArr[1] = height;
        } else {
            float fWidth = width;
            float fHeight = height;
            float scale = Math.min(maxWidth / fWidth, maxHeight / fHeight);
            iArr[0] = (int) (fWidth * scale);
            iArr[1] = (int) (scale * fHeight);
        }
        return iArr;
    }

    /**
     * Image request and result record: uri or originalPath is the input, path is the processed
     * image, and outWidth/outHeight are that image's size. tags carries the geo_location JSON for
     * place images, and useOriginalSize is the multi-pick flag.
     */
    public static class BitmapInfo implements Serializable {
        public Uri uri;
        public String path;
        public String originalPath;
        public String thumbnailPath;
        public Map<String, String> tags;
        public boolean useOriginalSize;
        public int outWidth;
        public int outHeight;
    }

    /**
     * Video request and result record: path is the recorded file, uri the picked one, and
     * backgroupPath the scaled frame. width and height are in pixels, and length is the duration
     * in milliseconds.
     */
    public static class VideoInfo implements Serializable {
        public String path;
        public Uri uri;
        public String backgroupPath;
        public String thumbnailPath;
        public int width;
        public int height;
        public long startTime;
        public long length;
        public String name;

        @Override
        public String toString() {
            return new ToStringBuilder(this).append("path", path)
                    .append("uri", uri)
                    .append("backgroupPath", backgroupPath)
                    .append("thumbnailPath", thumbnailPath)
                    .append("width", width)
                    .append("height", height)
                    .append("startTime", startTime)
                    .append("length", length)
                    .append("name", name)
                    .toString();
        }
    }

}
