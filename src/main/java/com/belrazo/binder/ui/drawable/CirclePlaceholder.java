package com.belrazo.binder.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * A drawable which will display a circle with a text inside the circle.
 *
 */
public class CirclePlaceholder extends Drawable {
    public static final int DEFAULT_TEXT_SIZE_PERCENTAGE = 33;  //Text size in percentage to the height of the drawable.
    public static final String DEFAULT_PLACEHOLDER_STRING = "-";

    private Paint textPaint;
    private String text;
    private int textSizePercentage = DEFAULT_TEXT_SIZE_PERCENTAGE;

    private Paint circlePaint;
    /**
     * Computed on the first draw and then kept; later canvas size changes do not alter it.
     */
    private int circleRadius;

    private float textX;  // x position of text
    private float textY;  // y position of text

    /**
     * Construct a CirclePlaceholder which has text in the circle without border.
     * Text color is white.
     * Circle color is darker gray.
     *
     * @param text text drawn inside the circle
     */
    public CirclePlaceholder(String text) {
        this(text, DEFAULT_TEXT_SIZE_PERCENTAGE, DEFAULT_PLACEHOLDER_STRING);
    }

    /**
     * Construct a CirclePlaceholder which has text in the circular icon.
     * Text color is white.
     * Circle color is darker gray.
     *
     * @param text text drawn inside the circle
     * @param textSizePercentage percentage to height of the circle drawable. Defaults to 33.
     */
    public CirclePlaceholder(String text, @IntRange int textSizePercentage) {
        this(text, textSizePercentage, DEFAULT_PLACEHOLDER_STRING);
    }

    /**
     * Construct a CirclePlaceholder which has text in the circular icon.
     * Text color is white.
     * Circle color is darker gray.
     *
     * @param text text drawn inside the circle
     * @param placeHolderString placeholder string; not used when drawing.
     */
    public CirclePlaceholder(String text, @NonNull String placeHolderString) {
        this(text, DEFAULT_TEXT_SIZE_PERCENTAGE, placeHolderString);
    }

    /**
     * Construct a CirclePlaceholder which has text in the circular icon.
     * Text color is white.
     * Circle color is darker gray.
     *
     * @param text text drawn inside the circle
     * @param textSizePercentage percentage to height of the circle drawable. Defaults to 33.
     * @param placeHolderString placeholder string; not used when drawing.
     */
    public CirclePlaceholder(String text, @IntRange int textSizePercentage, @NonNull String placeHolderString) {
        TextUtils.isEmpty(placeHolderString);

        this.text = text;
        this.textSizePercentage = textSizePercentage;
        // Text color and typeface
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("white"));
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        // Circle fill paint
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(ApplicationDelegate.getColor(android.R.color.darker_gray));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Fall back to the default size for an out-of-range percentage
        if (textSizePercentage < 0 || textSizePercentage > 100) {
            textSizePercentage = DEFAULT_TEXT_SIZE_PERCENTAGE;
        }
        // Draw the text!
        textPaint.setTextSize((float) getBounds().height() * textSizePercentage / 100f);

        // Center the text when there is any
        if (!TextUtils.isEmpty(text)) {
            float width = textPaint.measureText(text);
            textX = (getBounds().width() / 2f) - (width / 2f);
            // ascent is negative, so subtracting the mean of ascent and descent centers the
            // glyphs; with ascent -30 and descent 8 at height 120 the baseline is 71.
            textY = (getBounds().height() / 2f) - ((textPaint.ascent() + textPaint.descent()) / 2f);
        }

        if (circleRadius <= 0) {
            // The radius uses the canvas size while the text uses getBounds(), and the circle is
            // centered at (radius, radius) from the canvas top-left.
            circleRadius = Math.min(canvas.getWidth(), canvas.getHeight()) / 2;
        }

        int x = circleRadius;
        int y = circleRadius;
        canvas.drawCircle(x, y, circleRadius, circlePaint);

        // With null or empty text only the circle is drawn; textX and textY keep earlier values
        // but go unused.
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints change together so text and circle fade as one.
        textPaint.setAlpha(alpha);
        circlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
        circlePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are never drawn and alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
