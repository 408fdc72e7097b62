package com.belrazo.binder.ui.annotation.model;

import android.graphics.Typeface;

/**
 * The text style of a text annotation or a bubble.
 */
public class TextTagData {
    public Integer mFontColor;
    public Integer mOutlineColor;
    public boolean mIsFontBold;
    public boolean mIsFontItalic;
    public String mFontName;
    public float mFontSize;
    public String mAlign;
    public float mStrokeWidth;

    public Typeface getTypeface() {
        int style = Typeface.NORMAL;
        if (mIsFontBold && mIsFontItalic) {
            style = Typeface.BOLD_ITALIC;
        } else if (mIsFontBold) {
            style = Typeface.BOLD;
        } else if (mIsFontItalic) {
            style = Typeface.ITALIC;
        }
        return Typeface.create(mFontName, style);
    }
}
