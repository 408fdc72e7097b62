package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field whose letters can have an outline of another colour, as bubbles and tags show
 * their text.
 */
public class OutlinedEditText extends EditText {
    private Integer outlineColor;
    private float strokeWidth;

    public OutlinedEditText(Context context) {
        super(context);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutlineColor(Integer color) {
        outlineColor = color;
        invalidate();
    }

    public void setFontColor(Integer color) {
        if (color != null) {
            setTextColor(color);
        }
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineColor != null && outlineColor != Integer.MIN_VALUE && strokeWidth > 0 && getLayout() != null) {
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(outlineColor);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft() - getScrollX(), getExtendedPaddingTop() - getScrollY());
            getLayout().draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
