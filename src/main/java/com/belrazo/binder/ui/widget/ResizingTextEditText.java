/*
 * An edit text whose font size ViewUtil.resizeText refits on every text change and size change,
 * between a maximum taken from the text size it was inflated with and a minimum from the
 * resizing_text_min_size attribute.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.sdk.R;

public class ResizingTextEditText extends AppCompatEditText {

    private final int maxSize;
    private final int minSize;

    public ResizingTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSize = (int) getTextSize();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResizingText);
        // Without that attribute the minimum falls back to the maximum, so both bounds are equal.
        minSize = (int) a.getDimension(R.styleable.ResizingText_resizing_text_min_size, maxSize);

        a.recycle();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        ViewUtil.resizeText(this, maxSize, minSize);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        ViewUtil.resizeText(this, maxSize, minSize);
    }
}
