/*
 * Signature image variant that reuses the parent's geometry, bounds and paints but draws
 * differently. Its full draw fills the padded background with the placeholder paint. Every draw
 * decodes the file anew and recycles the bitmap afterwards, never using the parent's hidden-state
 * cache.
 */
package com.annotation.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class SvgSignatureElement extends SvgImageElement {
    /** True while the signature picture is still being saved. */
    private boolean pending;

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Signature;
    }

    /**
     * The parent's draw passes this paint into drawImage, so the padded background rect uses the
     * placeholder paint.
     */
    @Override
    protected Paint getFillPaint() {
        return getPlaceholderPaint();
    }

    /**
     * Path resolution and geometry match the parent; only the bitmap handling differs.
     */
    @Override
    public void drawImage(Canvas canvas, boolean anim, Paint paint) {
        if (canvas == null)
            return;

        if (this.filePath == null || !fileExists(this.filePath)) {
            if (getPageElement() != null) {
                this.filePath = getPageElement().getResourcePath(this.href);
            } else if (getParent() != null && getParent().getPageElement() != null) {
                this.filePath = getParent().getPageElement().getResourcePath(this.href);
            }
        }

        if (!fileExists(this.filePath)) {
            if (!fileExists(this.filePath)) {
                return;
            }
        }

        canvas.save();

        if (this.filePath != null) {
            // Always decodes, ignoring cachedBitmap even while hidden.
            Bitmap bitmap = BitmapFactory.decodeFile(this.filePath);
            if (bitmap != null) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst;
                if (scaleToBitmap) {
                    dst = new Rect((int) (boundsX - getCenter().x), (int) (boundsY - getCenter().y),
                            (int) boundsWidth + (int) (boundsX - getCenter().x),
                            (int) boundsHeight + (int) (boundsY - getCenter().y));
                } else {
                    dst = new Rect((int) (posX - getCenter().x), (int) (posY - getCenter().y),
                            (int) getWidth() + (int) (posX - getCenter().x),
                            (int) getHeight() + (int) (posY - getCenter().y));
                }
                // dst is relative to the center, so translating there and then rotating turns the
                // image about its own center.
                canvas.translate(getCenter().x, getCenter().y);
                canvas.rotate(getRotation());

                if (anim) {
                    canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, paint);
                    if (createStrokePaint() != null && highlighted) {
                        RectF bounds = new RectF(dst);
                        canvas.drawRoundRect(bounds, 3, 3, createStrokePaint());
                    }
                }

                canvas.drawBitmap(bitmap, src, dst, imagePaint);

                // Each decoded bitmap is recycled once drawn, since no field keeps it.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        canvas.restore();
    }

    /**
     * 30 matches neither case in SvgImageElement.onRelease, so a label built there gets no text.
     */
    @Override
    public int getHandleCount() {
        return 30;
    }
}
