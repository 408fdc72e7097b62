/*
 * Static helpers for UI work: height and fade animations, two color tests (one based on weighted
 * luma, one on HSL lightness), and cropping a bitmap to a circle. The height helpers only build
 * animators and never start them, so callers must call start(). Each animation frame writes the
 * new height into the view's existing layout params.
 */
package com.evrizo.mobile.android.ui;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class ViewUtils {

    /**
     * Each frame writes the animated int into layoutParams.height and reassigns the params so the
     * view lays out again. The view must already have layout params.
     */
    public static ValueAnimator animateHeight(final ViewGroup view, int startHeight, int endHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Same behavior as the ViewGroup overload, for any View.
     */
    public static ValueAnimator animateHeight(final View view, int startHeight, int endHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Fades alpha from 0 to 1 over durationMs, starting fast and slowing down; fadeOutAnimation is
     * the reverse.
     */
    public static Animation fadeInAnimation(int durationMs) {
        AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(durationMs);
        return alpha;
    }

    public static Animation fadeOutAnimation(int durationMs) {
        AlphaAnimation alpha = new AlphaAnimation(1F, 0F);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(durationMs);
        return alpha;
    }

    /**
     * Weighted RGB luma from 0 to 255, with alpha ignored. A color counts as dark at 186 or below:
     * pure red gives 76.2 and is dark, while white gives 255 and is not.
     */
    public static boolean isDarkColor(int color) {
        return !(android.graphics.Color.red(color) * 0.299 + android.graphics.Color.green(color) *
                0.587 + android.graphics.Color.blue(color) * 0.114 > 186);
    }

    public static boolean hasLightnessContrast(int firstColor, int secondColor, int lightnessPercentage) {
        // HSL lightness runs from 0 to 1, so the percentage is divided by 100.
        float lightnessThreshold = lightnessPercentage / 100.0F;

        float[] firstHsl = new float[3];
        ColorUtils.RGBToHSL(Color.red(firstColor), Color.green(firstColor), Color.blue(firstColor), firstHsl);
        float[] secondHsl = new float[3];
        ColorUtils.RGBToHSL(Color.red(secondColor), Color.green(secondColor), Color.blue(secondColor), secondHsl);

        boolean isContrast = false;

        // Contrast requires the lightness difference to exceed the threshold strictly, and equal
        // lightness always returns false. Example: white (L = 1.0) against grey 0x808080 (L ≈ 0.5)
        // with 40 gives 0.5 > 0.4, so true.
        if (firstHsl[2] > secondHsl[2]) {
            if (firstHsl[2] - secondHsl[2] > lightnessThreshold) {
                isContrast = true;
            }
        } else if (secondHsl[2] > firstHsl[2]) {
            if (secondHsl[2] - firstHsl[2] > lightnessThreshold) {
                isContrast = true;
            }
        }

        return isContrast;
    }

    public static Bitmap cropToCircle(Bitmap bitmap) {

        if (bitmap == null) {
            return null;
        }

        Bitmap output;

        // The output is square, with a side equal to the bitmap's shorter side.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Integer division sets the radius: a side of 101 gives r = 50, and the circle is centered
        // at (r, r).
        float r = 0;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            r = bitmap.getHeight() / 2;
        } else {
            r = bitmap.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The opaque circle serves as a mask, so only its alpha matters here and not its grey
        // color.
        paint.setColor(color);
        canvas.drawCircle(r, r, r, paint);

        // With SRC_IN, the bitmap is kept only where the circle was drawn, and the area outside
        // stays transparent. Source and destination rects are both the full bitmap size, so
        // nothing is scaled and the top-left square of a non-square image is what remains.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
