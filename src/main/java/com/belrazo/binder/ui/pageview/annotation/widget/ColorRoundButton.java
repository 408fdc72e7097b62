/*
 * A View that paints a rounded square in its fill color and, while selected, adds a thick ring in
 * the stroke color on top. Each setter stores its value and calls invalidate, so onDraw repaints
 * with the new state.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorRoundButton extends View {

    /**
     * Ring color used until setStrokeColor replaces it.
     */
    private int strokeColor = 0xFF00FFFF;

    /**
     * Own selection flag read by onDraw; setSelected writes only this flag and not the View's
     * built-in selected state.
     */
    private boolean selected;
    private int filledColor;

    private Paint fillPaint = new Paint();
    private Paint strokePaint;
    private RectF rect = new RectF();

    public ColorRoundButton(Context context) {
        super(context);
        initPaint();
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ColorRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 10 pixels wide and is centered on the shape's edge.
        strokePaint.setStrokeWidth(10);
        strokePaint.setColor(strokeColor);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(this.strokeColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // Clamps both sides to the smaller one so the shape stays square and anchored at the
        // top-left; an 80x56 view draws a 56x56 square.
        if (w > h) {
            w = h;
        } else if (w < h) {
            h = w;
        }

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(filledColor);
        fillPaint.setStyle(Paint.Style.FILL);
        rect.set(0, 0, w, h);
        // Corner radius is 15 pixels on both axes, and the ring below reuses the same rect so it
        // traces the filled shape.
        canvas.drawRoundRect(rect, 15, 15, fillPaint);

        if (selected) {
            canvas.drawRoundRect(rect, 15, 15, strokePaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
