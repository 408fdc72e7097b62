/*
 * Crops a bitmap to a circle for Glide, optionally drawn over a solid disc in a border color. The
 * two-argument constructor scales the border width by the system display density. transform takes
 * a centered square crop and paints it through a BitmapShader as a circle. equals and
 * updateDiskCacheKey both use the border width and color, so crops with different borders get
 * separate cache entries.
 */
package com.belrazo.binder.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CircleCrop extends BitmapTransformation {

    private static final String cacheKeyId = CircleCrop.class.getName();

    private float borderWidth;
    /**
     * This is null after the no-argument constructor, in which case borderWidth stays 0 and only
     * the image circle is drawn.
     */
    private Paint borderPaint;


    public CircleCrop() {
        super();
    }

    public CircleCrop(int borderWidth, int borderColor) {
        // For example, a borderWidth of 2 with density 3 gives 6 pixels.
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.borderWidth = borderWidth * density;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    /**
     * The key is the class name, plus border width and color when a border is set.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            messageDigest.update(cacheKeyId.getBytes("UTF-8"));
            if (borderPaint != null) {
                // These are eight bytes: the float width followed by the int color, four bytes
                // each.
                messageDigest.update(ByteBuffer.allocate(8).putFloat(borderWidth).putInt(borderPaint.getColor()).array());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircleCrop)) {
            return false;
        }
        CircleCrop other = (CircleCrop) o;
        return Float.compare(borderWidth, other.borderWidth) == 0
                && (borderPaint == null ? other.borderPaint == null
                        : other.borderPaint != null && borderPaint.getColor() == other.borderPaint.getColor());
    }

    @Override
    public int hashCode() {
        // Consistent with equals; border fields are left out of the hash.
        return cacheKeyId.hashCode();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        if (bitmap == null) {
            return null;
        }

        // The size comes from the source bitmap, not from outWidth or outHeight. For example, a
        // 200x300 bitmap with a 6 pixel border gives a diameter of 197, cropped from x 1, y 51.
        int diameter = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) - borderWidth / 2);
        Bitmap squared_bmp = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - diameter) / 2, (bitmap.getHeight() - diameter) / 2, diameter, diameter);
        Bitmap output = pool.get(diameter, diameter, Bitmap.Config.ARGB_8888);
        // If the pool hands back no bitmap, a new one of the same size and config is created
        // instead.
        if (output == null) {
            output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared_bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = diameter / 2f;

        if (borderPaint != null) {
            // The border disc fills the whole circle, and the image circle of radius r -
            // borderWidth/2 is drawn over it, leaving a visible ring borderWidth/2 wide.
            canvas.drawCircle(r, r, r, borderPaint);
        }
        canvas.drawCircle(r, r, r - borderWidth / 2f, paint);

        return output;
    }
}
