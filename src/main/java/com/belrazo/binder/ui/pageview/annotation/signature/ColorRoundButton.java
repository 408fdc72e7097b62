/*
 * Draws a filled rounded square in its set color as a color swatch, and getFilledColor lets a
 * click handler read which color was tapped.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorRoundButton extends View
{
    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    private int filledColor;

    public int getFilledColor()
    {
        return filledColor;
    }

    /**
     * Does not invalidate, so the new color appears on the next draw.
     */
    public void setFilledColor(int filledColor)
    {
        this.filledColor = filledColor;
    }

    public ColorRoundButton(Context context)
    {
        super(context);
    }

    public ColorRoundButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ColorRoundButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The square's side is the smaller dimension, drawn from the top-left corner: an 80 by 60
        // view gets a 60 by 60 square with a corner radius of 15 px.
        int width = getWidth();
        int height = getHeight();
        if(width > height) {
            width = height;
        } else if(width < height) {
            height = width;
        }
        paint.setAntiAlias(true);
        paint.setColor(filledColor);
        paint.setStyle(Paint.Style.FILL);
        bounds.set(0,0,width,height);
        canvas.drawRoundRect(bounds, 15, 15, paint);
    }

    /**
     * Invalidates so the view redraws whenever its selected state is set.
     */
    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        invalidate();
    }
}
