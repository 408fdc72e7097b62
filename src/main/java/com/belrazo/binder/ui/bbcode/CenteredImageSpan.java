/*
 * An ImageSpan that places its drawable vertically centred on the text line. The constructors pass
 * straight to ImageSpan. getSize reshapes the line's font metrics so that the line height equals
 * the image height, and draw offsets the image from the baseline so that its middle meets the
 * middle of the ascent-to-descent band.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

/**
 * The Emoticon image will always middle vertical align with TextView.
 */
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public CenteredImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public CenteredImageSpan(Bitmap b) {
        super(b);
    }

    public CenteredImageSpan(Bitmap b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public CenteredImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    public CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public CenteredImageSpan(Drawable b, String source) {
        super(b, source);
    }

    public CenteredImageSpan(Drawable b, String source, int verticalAlignment) {
        super(b, source, verticalAlignment);
    }

    /**
     * Draws the image vertically centered on the text line
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, Paint paint) {
        // image to draw
        Drawable b = getDrawable();

        // font metrics of text to be replaced
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The baseline plus the midpoint of ascent and descent, minus half the image height,
        // taking the bounds' bottom as the height. For example, with ascent -40, descent 10 and
        // height 30, the offset is (10 - 40 - 30) / 2 = -30, so the image spans y-30 to y and its
        // centre y-15 matches the text centre.
        int transY = y + (fm.descent + fm.ascent - b.getBounds().bottom) / 2;

        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

    }

    /**
     * Adjusts the line metrics so the image is centered when measuring the span
     */
    @Override
    public int getSize(Paint paint, CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {

        Rect d = getDrawable().getBounds();

        // When fm is null, only the width is returned and no metrics change.
        if (fm != null) {
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int wHeight = fontMetrics.bottom - fontMetrics.top;
            int imageHeight = d.bottom - d.top;
            int halfImageHeight = imageHeight / 2;
            int quarterFontHeight = wHeight / 4;
            int descent = halfImageHeight - quarterFontHeight;
            // For example, with an image height of 40 and a font height of 48, half is 20 and a
            // quarter is 12, so ascent becomes -32 and descent becomes 8, a span of exactly 40.
            // Integer division truncates odd values.
            fm.top = fm.ascent = -(halfImageHeight + quarterFontHeight);
            fm.bottom = descent;
            fm.descent = descent;
        }

        // The width is the bounds' right edge, so it assumes the left edge is 0.
        return d.right;
    }
}
