/*
 * Draws a filled gray circle with white centered text at a fixed square size, which is also
 * reported as the drawable's intrinsic width and height. Alpha and color filter set on the
 * drawable go to its single Paint, and draw reapplies that alpha after each color change.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class CircleImageDrawable extends Drawable {

    private String text;
    private int size;
    private Paint paint;

    public static CircleImageDrawable wrap (String text){
        // The side is 40 dp converted to pixels for the current display.
        return new CircleImageDrawable(text, UIDevice.dip2px(ApplicationDelegate.getContext(),40.0F));
    }

    public CircleImageDrawable(String text, int size) {
        this.text = text;
        this.size = size;

        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // setColor replaces alpha with the color's own alpha, so the value set through setAlpha is
        // saved here and restored after each color change.
        int alpha = paint.getAlpha();
        paint.setColor(ApplicationDelegate.getContext().getResources().getColor(android.R.color.darker_gray));
        paint.setAlpha(alpha);
        // Center and radius come from size alone and are measured from the canvas origin.
        canvas.drawCircle(size/2, size/2, size/2, paint);

        paint.setStrokeWidth(3);
        paint.setTextSize(UIDevice.dip2px(ApplicationDelegate.getContext(), 12.0F));
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setTextAlign(Paint.Align.CENTER);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the font's line box vertically: for size 120 with top -30 and bottom 8 the
        // baseline is 71, so the box spans 41 to 79 around the middle at 60.
        int baseline = (size - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        canvas.drawText(text, size/2, baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
