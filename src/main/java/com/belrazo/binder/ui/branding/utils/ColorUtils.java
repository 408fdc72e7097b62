package com.belrazo.binder.ui.branding.utils;

import android.graphics.Color;

/**
 * Channel arithmetic on ARGB ints. Alpha is always carried over unchanged.
 */
public class ColorUtils {
    /**
     * Lighten a color by a given percentage.
     * @param color     The original ARGB color.
     * @param fraction  The percent to lighten the color, as a decimal
     *                  fraction.
     * @return The lightened ARGB color, keeping the original alpha.
     */
    public static int lighter(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Moves each channel toward 255 by fraction, as c*(1-f) + 255*f. Red 100 at fraction 0.5
        // gives 177.5, truncated to 177.
        red = (int) ((red * (1 - fraction) / 255.0f + fraction) * 255.0f);
        green = (int) ((green * (1 - fraction) / 255.0f + fraction) * 255.0f);
        blue = (int) ((blue * (1 - fraction) / 255.0f + fraction) * 255.0f);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Darken a color by a given percentage.
     * @param color Color to darken
     * @param fraction   Percentage by which to darken the color
     * @return int Darker color
     */
    public static int darker(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Scales each channel toward 0. Fraction 0.15 turns 200 into 170. The max calls below hold
        // results at 0 when fraction is above 1.
        red = (int) (red * (1 - fraction));
        green = (int) (green * (1 - fraction));
        blue = (int) (blue * (1 - fraction));
        return Color.argb(Color.alpha(color), Math.max(red, 0), Math.max(green, 0),
                Math.max(blue, 0));    }
}
