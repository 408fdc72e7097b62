/*
 * Image view whose measured height follows its width, capped by the height it is offered.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A custom signature image view which make the height just half of the width for layout.
 */
public class SignatureImageView extends AppCompatImageView {

    public SignatureImageView(Context context) {
        super(context);
    }

    public SignatureImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The modes of both specs are ignored. Example: width 600 with an offered height of 400
        // gives 600x300. With an offered height of 200, the half-width of 300 is too tall, so it
        // measures 600x200.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = (int) (widthSize * 0.5f);
        if (height < heightSize) {
            setMeasuredDimension(widthSize, height);
        } else {
            setMeasuredDimension(widthSize, heightSize);
        }
    }
}
