package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * A round colour swatch whose dot grows with the stroke size it stands for.
 */
public class ColorButton extends View implements Observer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int filledColor;
    private int strokeSize = 4;

    public ColorButton(Context context) {
        super(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float max = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(filledColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(max, max / 3 + strokeSize), paint);
    }

    /** Follows the stroke size that the style panel announces. */
    @Override
    public void update(Observable observable, Object strokeSize) {
        if (strokeSize instanceof Integer) {
            setStrokeSize((Integer) strokeSize);
        }
    }
}
