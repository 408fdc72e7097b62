package com.evrizo.mobile.android.shell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * What the device's screen shows of a picture made from a text: a text view that the app draws on its own into a picture (a
 * recipient field's chip, an ImageSpan over the recipient's token) draws its text as on a device, and the picture keeps that text
 * for the shell's reading of the screen, which reads the picture as its text where it shows.
 */
@Implements(TextView.class)
public class DeviceText extends ShadowTextView {

    /** The texts of the pictures that text views were drawn into on their own, by the pictures' pixels. */
    private static final Map<String, String> drawn = new HashMap<>();

    @RealObject
    private TextView view;

    @Implementation
    protected void onDraw(Canvas canvas) {
        reflector(Drawing.class, view).onDraw(canvas);
        Bitmap picture = ReflectionHelpers.getField(canvas, "mBitmap");
        if (picture != null && picture.getWidth() == view.getWidth() && picture.getHeight() == view.getHeight()) {
            drawn.put(pixels(picture), view.getText().toString());
        }
    }

    /** A text as it shows: a picture in it that a text view was drawn into reads as that view's text, any other as [icon]. */
    static String shown(CharSequence text) {
        StringBuilder shown = new StringBuilder(text);
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            ImageSpan[] pictures = spanned.getSpans(0, text.length(), ImageSpan.class);
            Arrays.sort(pictures, Comparator.comparingInt(p -> -spanned.getSpanStart(p))); // the last first, so that the others keep their places
            for (ImageSpan picture : pictures) {
                String words = picture.getDrawable() instanceof BitmapDrawable ? drawn.get(pixels(((BitmapDrawable) picture.getDrawable()).getBitmap())) : null;
                shown.replace(spanned.getSpanStart(picture), spanned.getSpanEnd(picture), words != null ? words : "[icon]"); // any other picture: an icon
            }
        }
        return shown.toString();
    }

    /** A picture's size and colours, at the precision of the smallest format that a view's drawing cache takes (RGB 565). */
    private static String pixels(Bitmap picture) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        for (int i = 0; i < pixels.length; i++) pixels[i] &= 0xF8FCF8;
        return picture.getWidth() + "x" + picture.getHeight() + " " + Arrays.hashCode(pixels);
    }

    @ForType(TextView.class)
    private interface Drawing {
        @Direct
        void onDraw(Canvas canvas);
    }

    /** A check box, radio button or switch: it draws through the onDraw above, which takes its shadow for a DeviceText, and Robolectric's own is none. */
    @Implements(CompoundButton.class)
    public static class Button extends DeviceText {
    }
}
