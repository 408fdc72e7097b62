package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/*
 *
 * When you take a picture on a modern phone, the phone tends to rotate
 * the image data and store the rotation data in the EXIF data.  This
 * class reads that rotation and returns a bitmap rotated to undo it
 * so that displaying this image will work correctly.
 *
 */
public class ExifBitmapUtils {
    /**
     * rotation keeps the raw EXIF orientation tag, and rotationInDegrees the angle derived from
     * it.
     */
    private ExifInterface exifInterface = null;
    private int rotationInDegrees;
    private int rotation;

    /**
     * <p> Creates a new instance that reads the EXIF orientation of the
     * image at the given Uri.</p>
     *
     * @param inputPath Uri of the image.
     * @return The adjuster for the image; it holds no rotation if the EXIF data could not be read.
     */
    public static ExifBitmapUtils createExifBitmapAdjusterFromUri(Uri inputPath) {
        ExifBitmapUtils exifBitmapAdjuster = new ExifBitmapUtils();
        try {
            // Only the Uri's path is read, so it must name a local file. An IOException leaves the
            // interface null and both rotation fields at 0.
            exifBitmapAdjuster.exifInterface = new ExifInterface(inputPath.getPath());
            exifBitmapAdjuster.rotation =
                    exifBitmapAdjuster.exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
            // Flip and transpose orientations fall to the default and get no rotation.
            switch (exifBitmapAdjuster.rotation) {
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    exifBitmapAdjuster.rotationInDegrees = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifBitmapAdjuster.rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifBitmapAdjuster.rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifBitmapAdjuster.rotationInDegrees = 270;
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifBitmapAdjuster;
    }

    public ExifInterface getExifInterface() {
        return exifInterface;
    }

    public Bitmap getOrientationAdjustedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // Tests the raw tag, not the degrees. Only a tag of 0 returns the input as is; any other
        // tag, ORIENTATION_NORMAL included, goes through createBitmap.
        if (rotation != 0) {

            matrix.preRotate(rotationInDegrees);
            // Passing true filters the pixels while they are rotated.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true);
        } else {
            return bitmap;
        }
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotationInDegrees() {
        return rotationInDegrees;
    }
}
