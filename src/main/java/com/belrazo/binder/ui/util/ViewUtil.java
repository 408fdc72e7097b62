package com.belrazo.binder.ui.util;

import android.content.res.Resources;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class ViewUtil {

    /**
     * Shrinks the text size, from maxSize down to minSize (pixels), until the text fits the width.
     */
    public static void resizeText(TextView view, int maxSize, int minSize) {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        CharSequence text = view.getText();
        if (width <= 0 || text == null) {
            return;
        }
        TextPaint paint = new TextPaint(view.getPaint());
        int size = maxSize;
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text.toString()) > width) {
            size--;
            paint.setTextSize(size);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * The width in pixels of a voice message's bar: 80dp, growing 2dp a second up to 200dp.
     *
     * @param duration in milliseconds
     */
    public static int getPbAudioProgressWidth(long duration) {
        float dp = Math.min(200f, 80f + 2f * (duration / 1000f));
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
