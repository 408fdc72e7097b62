/*
 * Builds image file locations and writes, measures, scales, thumbnails and overlays Android
 * bitmaps. File names come from one shared timestamp formatter, reached only through the lock in
 * formatFileName. Temp files go to the app cache directory, and photo files go to a Belrazo folder
 * supplied by directoryProvider. The save methods compress a bitmap into a file and return its
 * absolute path, or null on bad input or failed compression. The scaling and thumbnail helpers
 * route through them, and saveAndRecycle also recycles the bitmap it wrote. The ratio methods pick
 * per-orientation size limits from resources and return a scale factor.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class ImageUtil {
    /**
     * SimpleDateFormat is not thread-safe, so the class formats names only inside formatFileName,
     * which locks on this instance; names have one-second resolution, so two calls within the same
     * second produce the same name.
     */
    public static final SimpleDateFormat FILE_NAME_GENERATOR = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private static final String TAG;
    /**
     * Set in the static block to the Pictures-directory provider; createPhotoFile asks it for its
     * folder.
     */
    private static DirectoryProvider directoryProvider;

    /**
     * Names the file after the current time, giving <timestamp>.jpg in the cache directory.
     */
    public static File createTempImageFile() {
        return createTempImageFile(formatFileName(new Date()));
    }

    /**
     * Only builds the File object and creates nothing on disk; the .jpg suffix is appended to
     * baseName.
     */
    public static File createTempImageFile(String baseName) {
        if (TextUtils.isEmpty(baseName)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }
        return new File(ApplicationDelegate.getInstance().getApplication().getCacheDir(), baseName + ".jpg");
    }

    public static File createPhotoFile() {
        final String name = "IMG_" + formatFileName(new Date()) + ".jpg";
        File dir = null;
        // If external storage is not mounted, or the folder can be neither made nor found, dir
        // stays null and new File(null, name) yields a bare relative name.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final File directory = directoryProvider.getDirectory("Belrazo");
            // mkdirs returns false when the folder already exists, so exists() is checked too
            // before logging a failure.
            if (!directory.mkdirs() && !directory.exists()) {
                Log.d(TAG, "failed to create directory");
            } else {
                dir = directory;
            }
        }
        return new File(dir, name);
    }

    public static Pair<Integer, Integer> getImageSize(final String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile read only the header and fill outWidth and
            // outHeight without allocating pixels; an empty path skips decoding and gives (0, 0).
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);
            return Pair.create(options.outWidth, options.outHeight);
        }
        return Pair.create(0, 0);
    }

    /**
     * Draws onto src itself, so the caller's bitmap is changed and returned rather than copied;
     * Canvas requires src to be mutable.
     */
    public static Bitmap createWatermark(final Bitmap src, final Bitmap watermark) {
        if (src == null) {
            return null;
        }

        final int width = src.getWidth();
        final int height = src.getHeight();
        final Canvas cv = new Canvas(src);
        // draw src into
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        // darken with a translucent black overlay
        final Paint p = new Paint();
        p.setColor(Color.BLACK);
        // Alpha 125 of 255 makes the black rectangle about half opaque, dimming the whole image.
        p.setAlpha(125);
        cv.drawRect(0, 0, width, height, p);
        if (watermark != null && !watermark.isRecycled()) {
            final int watermarkWidth = watermark.getWidth();
            final int watermarkHeight = watermark.getHeight();
            // A 100x60 watermark on a 400x300 image lands at (150, 120); a watermark larger than
            // the image gets negative offsets and is clipped.
            final int posX = (width - watermarkWidth) / 2;
            final int posY = (height - watermarkHeight) / 2;
            // draw the watermark centered
            cv.drawBitmap(watermark, posX, posY, null);
        }
        // save all clip
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存所有图层
        cv.restore();
        return src;
    }

    /**
     * Bitmap.createScaledBitmap returns src itself when the size already matches, so src is then
     * saved without recycling because it belongs to the caller, while a new scaled copy is saved
     * and recycled. Filtering is off.
     */
    public static String createScaledBitmap(final Bitmap src, final File file, final int width, final int height,
            final int quality) {
        final Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, false);
        return scaled == src ? saveAsJPEG(src, file, quality) : saveAndRecycle(scaled, file, quality);
    }

    public static String createThumbnail(final Bitmap src, final File file, final int width, final int height,
            final int quality) {
        // extractThumbnail centre-crops and scales src to width x height; saveAndRecycle writes
        // that bitmap and then recycles it.
        return saveAndRecycle(ThumbnailUtils.extractThumbnail(src, width, height), file, quality);
    }

    /**
     * Writes a 320x280 centre-cropped thumbnail at quality 85 under a random UUID file name in
     * dirpath; returns null for a missing or recycled bitmap or an empty dirpath.
     */
    public static String createThumbnailImage(final String dirpath, final Bitmap src) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        final UUID uuid = UUID.randomUUID();
        final String filepath = resolvePath(dirpath, uuid + ".jpg");
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        final Bitmap bitmap = ThumbnailUtils.extractThumbnail(src, 320, 280);
        ImageUtil.saveAsJPEG(bitmap, new File(filepath), 85);
        // The thumbnail is recycled here, while src is left to the caller.
        ImageRecycler.recycle(bitmap);

        return filepath;
    }

    /**
     * Decodes the whole file, passes it to the overload above, then recycles the decoded bitmap;
     * null when the path is empty or the file cannot be decoded.
     */
    public static String createThumbnailImage(final String dirpath, final String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }

        final Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        if (bitmap == null) {
            return null;
        }

        final String path = createThumbnailImage(dirpath, bitmap);
        ImageRecycler.recycle(bitmap);

        return path;
    }

    public static String saveAsJPEG(final Bitmap src, final String dirpath, final int quality) {
        final String name = formatFileName(new Date()).concat(".jpg");
        final String filepath = resolvePath(dirpath, name);
        // Returns the built path only when the write succeeded, otherwise null.
        return ImageUtil.saveAsJPEG(src, new File(filepath), quality) != null ? filepath : null;
    }

    /**
     * Quality runs 0 to 100 for JPEG. src is not recycled, and the result is the absolute path
     * only when compress reports success.
     */
    public static String saveAsJPEG(final Bitmap src, final File file, final int quality) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }
        // Missing parent folders and the file are created first; errors are only printed, and
        // opening the stream below is still attempted.
        if (!file.exists()) {
            final File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        String filepath = null;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            final boolean compressed = src.compress(Bitmap.CompressFormat.JPEG, quality, os);
            // Closing here flushes before success is recorded; the finally block closes again,
            // which does nothing on an already closed FileOutputStream and covers the exception
            // path.
            os.close();
            if (compressed) {
                filepath = file.getAbsolutePath();
            }
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filepath;
    }

    /**
     * Same bounds-only decode as getImageSize, but returns the whole Options so callers can also
     * read fields such as outMimeType.
     */
    public static BitmapFactory.Options getBitmapOptions(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        return options;
    }

    /**
     * Writes like saveAsJPEG(Bitmap, File, int), but the finally block recycles src whether or not
     * the write succeeded, so callers pass bitmaps they own and must not use them afterwards.
     */
    private static String saveAndRecycle(final Bitmap src, final File file, final int quality) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        String filepath = null;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            final boolean compressed = src.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.close();
            if (compressed) {
                filepath = file.getAbsolutePath();
            }
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            src.recycle();
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filepath;
    }

    /**
     * Joins folder and file name with FilenameUtils.concat; null if either part is empty.
     */
    private static String resolvePath(final String dirpath, final String filename) {
        if (!TextUtils.isEmpty(dirpath) && !TextUtils.isEmpty(filename)) {
            return FilenameUtils.concat(dirpath, filename);
        }
        return null;
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores quality for this format; otherwise it writes
     * like saveAsJPEG and leaves src unrecycled.
     */
    public static String saveAsPNG(final Bitmap src, final File file, final int quality) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        String filepath = null;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            final boolean compressed = src.compress(Bitmap.CompressFormat.PNG, quality, os);
            os.close();
            if (compressed) {
                filepath = file.getAbsolutePath();
            }
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filepath;
    }

    public static float getImageRatioForFeedPage(final int width, final int height) {
        int maxWidth, maxHeight;
        int minWidth, minHeight;

        // Width against height selects landscape, portrait or square bounds; getImageRatioForPage
        // then scales up below the minimums or down above the maximums.
        if (width > height) { // landscape image
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_h);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_h);
            minWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_min_width_h);
            minHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_min_height_h);
        } else if (width < height) {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_v);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_v);
            minWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_min_width_v);
            minHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_min_height_v);

        } else { //  square image
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_s);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_s);
            minWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_min_width_s);
            minHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_min_height_s);
        }

        return getImageRatioForPage(maxWidth, maxHeight, minWidth, minHeight, width, height);
    }

    public static float getImageRatioForReplyFeedPage(final int width, final int height) {
        int maxWidth, maxHeight;

        if (width > height) { // landscape image
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_width_h);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_height_h);

        } else if (width < height) {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_width_v);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_height_v);

        } else { // square image
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_width_s);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_height_s);
        }
        // Takes the smaller axis ratio so the image keeps its aspect and fits both bounds; with no
        // minimum, small images get a ratio above 1. Bounds 200x150 and a 400x200 image give
        // min(0.5, 0.75) = 0.5.
        return Math.min(((float) maxWidth / (float) width), ((float) maxHeight / (float) height));
    }

    /**
     * Uses the same chat page maximums as the feed page but, like the reply variant, only fits to
     * them and applies no minimums.
     */
    public static float getImageRatioForWebLinkPage(final int width, final int height) {
        int maxWidth, maxHeight;

        if (width > height) { // landscape image
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_h);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_h);
        } else if (width < height) {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_v);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_v);
        } else { // square image
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_s);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_s);
        }

        return Math.min(((float) maxWidth / (float) width), ((float) maxHeight / (float) height));
    }

    public static float getImageRatioForPage(final int maxWidth, final int maxHeight,
                                             final int minWidth, final int minHeight,
                                             final int width, final int height) {

        float ratio = 1.0f;
        // Below either minimum, the larger axis ratio lifts both sides to at least their minimum:
        // min 100x100 and a 50x200 image give max(2.0, 0.5) = 2.0. This check wins when both
        // limits are crossed.
        if (height < minHeight || width < minWidth) {
            ratio = Math.max(((float) minWidth / (float) width), ((float) minHeight / (float) height));
        } else if (height > maxHeight || width > maxWidth) {
            ratio = Math.min(((float) maxWidth / (float) width), ((float) maxHeight / (float) height));
        }

        return ratio;
    }

    public static Bitmap zoomImage(final Bitmap src, final int dw, final int dh) {
        final int width = src.getWidth();
        final int height = src.getHeight();

        final Matrix matrix = new Matrix();
        // Uniform scale that fits src inside dw x dh: 800x600 into 400x400 gives s = 0.5 and a
        // 400x300 result; filtering is on, and src is not recycled.
        final float s = Math.min(((float) dw / (float) width), ((float) dh / (float) height));
        matrix.postScale(s, s);//长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);

        return resizeBmp;
    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes to PNG in memory; the quality of 100 has no effect for PNG.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    static {
        // Runs at class load, so directoryProvider is set before createPhotoFile can be called.
        TAG = ImageUtil.class.getSimpleName();
        directoryProvider = new PicturesDirectoryProvider();
    }

    private ImageUtil() {
    }

    private static String formatFileName(final Date date) {
        synchronized (FILE_NAME_GENERATOR) {
            return FILE_NAME_GENERATOR.format(date);
        }
    }

    /**
     * Decides where photo folders live; getDirectory returns a folder named by its argument.
     */
    abstract static class DirectoryProvider {
        public abstract File getDirectory(String s);
    }

    static final class PicturesDirectoryProvider extends DirectoryProvider {
        @Override
        public final File getDirectory(final String s) {
            // Places the folder under the shared public Pictures directory on external storage.
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), s);
        }
    }


}
