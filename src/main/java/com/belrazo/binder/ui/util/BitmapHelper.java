/*
 * Scales bitmaps into thumbnails and square avatars, writes bitmaps to files as compressed images,
 * and decodes or measures image files on disk. The thumbnail and avatar paths both end in
 * saveImage, which returns the absolute path of the written file. It returns null when the bitmap
 * is null or recycled, the destination is null, or writing fails. Callers own the source bitmap:
 * it is recycled only when createThumbnailImage gets type 2, while intermediate scaled bitmaps are
 * recycled here once saved. Temporary destinations come from ImageUtil.createTempImageFile.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class BitmapHelper {
    public static String createThumbnailImage(Bitmap bitmap, int type, File outFile)
    {
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }

        Bitmap scaledBitmap = null;
        if(bitmap != null) {
            // Picks the smaller of the two ratios so the result fits inside 380 by 336 with its
            // aspect kept; a 760 by 1344 source gives ratios 0.5 and 0.25, so it becomes 190 by
            // 336. Smaller sources get a ratio above 1 and are scaled up.
            float ratio1 = 380.0F / (float) bitmap.getWidth();
            float ratio2 = 336.0F / (float) bitmap.getHeight();
            float ratio = (ratio1 > ratio2) ? ratio2 : ratio1;
            final Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);

            // createBitmap can hand back the source itself when no transform is needed, which is
            // why the recycle below compares against bitmap before freeing scaledBitmap.
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }

        // Always written as JPEG at quality 90 into outFile, whatever the source format.
        String path = saveImage(scaledBitmap, true, CompressFormat.JPEG, outFile);

        if(scaledBitmap != null && scaledBitmap != bitmap && !scaledBitmap.isRecycled()){
            scaledBitmap.recycle();
        }
        // Only type 2 hands the source over to be recycled; any other value leaves it usable by
        // the caller.
        if (type == 2) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return path;
    }

    public static String createThumbnailImage(Bitmap bitmap){
        return createThumbnailImage(bitmap, 0, ImageUtil.createTempImageFile());
    }

    public static String createAvatar(Bitmap src,int width,int height){
        // Stretches to exactly width by height without filtering, so a non-square source is
        // distorted rather than cropped.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src , width , height , false);
        // Goes through the two-argument saveImage, so the avatar lands in a new temp file as JPEG
        // at quality 90.
        String path = saveImage(scaledBitmap, true);
        if(scaledBitmap != null && !scaledBitmap.isRecycled()){
            if(scaledBitmap != src){
                scaledBitmap.recycle();
            }
        }
        return path;
    }
    public static String create1xAvatar(Bitmap src){
        return createAvatar(src, 50, 50);
    }
    public static String create2xAvatar(Bitmap src){
        return createAvatar(src, 100, 100);
    }
    public static String create4xAvatar(Bitmap src){
        return createAvatar(src, 200, 200);
    }

    public static String saveImage(final Bitmap bitmap, final boolean asPng){
        return saveImage(bitmap, asPng, CompressFormat.JPEG, ImageUtil.createTempImageFile());
    }

    public static String saveImage(final Bitmap bitmap, final boolean asPng, CompressFormat format, File dstFile){
        if(bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if(dstFile == null)
            return null;
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dstFile);
            // asPng only chooses the quality, 90 when true and 85 otherwise; the written format is
            // the format argument.
            int quality = asPng?90:85;
            boolean compressed = bitmap.compress(format, quality, outStream);
            // Closed before the result is checked so the data is written out before the path is
            // returned.
            outStream.close();
            if (compressed) {
                String path = dstFile.getAbsolutePath();
                return path;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after an IO failure or when compress reports false; the file already created at
        // dstFile is not deleted.
        return null;

    }

    public static String saveImage(final Bitmap bitmap, final File dstFile){
        return saveImage(bitmap, dstFile, CompressFormat.JPEG);
    }

    public static String saveImage(final Bitmap bitmap, final File dstFile, CompressFormat format){
        if(bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if(dstFile == null)
            return null;
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dstFile);
            // Quality is fixed at 100 here; for lossless formats such as PNG compress ignores the
            // value.
            boolean compressed = bitmap.compress(format, 100, outStream);
            outStream.close();
            if (compressed) {
                String dstPath = dstFile.getAbsolutePath();
                return dstPath;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }

    /**
     * Check if the height or width is biger than required size.
     * @param maxWidth
     * @param maxHeight
     * @param imgPath
     * @return
     */
    public static boolean isExceedImageRequiredSize(String imgPath, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(imgPath)) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; outWidth and outHeight stay -1
        // when the file cannot be decoded, which makes the method return false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
            return true;
        }

        return false;
    }

    public static Bitmap decodeFile(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inPurgeable lets the system reclaim the pixel memory of the decoded bitmap on older
        // platform versions.
        options.inPurgeable = true;

        try {
            // Looked up by reflection because the field may not exist; when it is absent the
            // exception is printed and decoding continues with the options set so far.
            Field inNativeAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
            inNativeAlloc.setBoolean(options, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // A null path yields null without touching BitmapFactory.
        return path != null?BitmapFactory.decodeFile(path, options):null;
    }
    public static Bitmap decodeFile(String path, BitmapFactory.Options options){
        // Mutates the caller's options object, so inPurgeable stays set on it after this call.
        options.inPurgeable = true;
        Bitmap bitmap = null;
        try {
            bitmap = (path != null ? BitmapFactory.decodeFile(path, options) : null);
        } catch (Exception E) {
            return bitmap;
        }
        return bitmap;
    }
}
