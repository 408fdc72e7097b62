/*
 * Draws a ring chart. Each TabProgressSegment becomes a band between two fixed circles, sweeping
 * clockwise from the top of the circle (270 degrees) by its share of its own total, and each
 * segment starts where the previous one ended. When selected, a grey disc is drawn inside the
 * ring. All geometry is computed once in the constructor from ringWidth, which acts as the radius,
 * and one fillPaint is reused with its shader replaced before each fill.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.evrizo.mobile.android.R;

import java.util.ArrayList;

public class DonutChart extends View {

    private float ringWidth;

    Paint fillPaint;

    Paint shadowPaint;

    Path outlinePath;

    RectF arcRect;

    RectF innerArcRect;

    RectF outerRect;

    RectF selectionRect;

    Path arcPath;

    boolean selected = false;

    private ArrayList<TabProgressSegment> chartPortions = null;

    public DonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DonutChart,
                0, 0);

        try {
            ringWidth = typedArray.getDimension(0, 20);
        } finally {
            typedArray.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(ringWidth / 14);

        shadowPaint = new Paint();
        shadowPaint.setColor(0xF0000000);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(6);
        shadowPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID));

        outlinePath = new Path();
        arcRect = new RectF();
        innerArcRect = new RectF();
        outerRect = new RectF();
        selectionRect = new RectF();
        // Each rect is the 2 * ringWidth square, inset by a fraction of ringWidth. With ringWidth
        // 100 the insets are 1.9, 3.8 (outer edge of the ring), 19.8 (inner edge) and 24.8 (grey
        // disc), so the band is 16 pixels thick and the disc sits 5 pixels inside it.
        final float ringShadowOffset = 0.019f * ringWidth;

        outerRect.set(ringShadowOffset, ringShadowOffset, (ringWidth * 2) - ringShadowOffset, (ringWidth * 2) - ringShadowOffset);

        float arcRectPadding = 0.038f * ringWidth;
        arcRect.set(arcRectPadding, arcRectPadding, (ringWidth * 2) - arcRectPadding, (ringWidth * 2) - arcRectPadding);


        arcRectPadding = 0.198f * ringWidth;
        innerArcRect.set(arcRectPadding, arcRectPadding, (ringWidth * 2) - arcRectPadding, (ringWidth * 2) - arcRectPadding);

        arcRectPadding = 0.248f * ringWidth;
        selectionRect.set(arcRectPadding, arcRectPadding, (ringWidth * 2) - arcRectPadding, (ringWidth * 2) - arcRectPadding);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int angle = 270;
        if (chartPortions != null){
            for (int i =0; i< chartPortions.size(); i++){
                TabProgressSegment currentPortion = chartPortions.get(i);
                int total = currentPortion.getTotal();
                // The percent is rounded to a whole number before use. For example, a value of 1
                // with a total of 3 gives 33, which is a sweep of 118.8; the next start moves by
                // the truncated 118, to (270 + 118) % 360 = 28.
                float percent = Math.round(currentPortion.getValue() * 100f / total);
                float sweep;
                // A full circle is kept just short of 360 so that the arc's end point stays apart
                // from its start.
                if (percent == 100f) {
                    sweep = 359.9f;
                } else {
                    sweep = percent * 3.6f;
                }
                setGradientColors(currentPortion.getColor(), currentPortion.getColor());
                drawArc(canvas, fillPaint, angle, sweep);
                angle = (angle + (int) sweep) % 360;
            }
        }

        if (selected){
            setGradientColors(0xFFA2A0A2, 0xFFA2A0A2);
            canvas.drawOval(selectionRect, fillPaint);
        }

    }

    public void drawArc(Canvas canvas, Paint paint, float startAngle, float sweep){
        // The outer arc runs forward and the inner arc runs back with a negative sweep. Because
        // forceMoveTo is false, straight lines join them, and closing the path gives one filled
        // band segment.
        arcPath = new Path();
        arcPath.reset();
        arcPath.arcTo(arcRect, startAngle, sweep, false);
        arcPath.arcTo(innerArcRect, startAngle + sweep, -sweep, false);
        arcPath.close();
        canvas.drawPath(arcPath, paint);
    }

    public void setGradientColors(int color1, int color2){
        // The gradient is centred on the chart at (ringWidth, ringWidth), with radius ringWidth -
        // 5 and stops at 0.6 and 0.95. Every call in this class passes the same color twice, so
        // each fill comes out in one color.
        fillPaint.setShader(new RadialGradient(ringWidth, ringWidth, ringWidth - 5, new int[] { color1, color2 }, new float[] {0.6f, 0.95f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Default to the ring diameter unless the spec demands otherwise
        int availableWidth = (int) ringWidth * 2;
        int availableHeight = (int) ringWidth * 2;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int chosenWidth = availableWidth;
        int chosenHeight = availableHeight;
        if (widthMode == MeasureSpec.EXACTLY) {
            chosenWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST)  {
            chosenWidth = Math.min(availableWidth, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            chosenHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            chosenHeight = Math.min(availableHeight, heightSize);
        }
        setMeasuredDimension(chosenWidth,chosenHeight);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setChartPortions(ArrayList<TabProgressSegment> chartPortions) {
        // Keeps the caller's list itself, so later changes to that list show up on the next draw.
        // DonutTabItem refills one list that it passes here.
        this.chartPortions = chartPortions;
        invalidate();
    }
}
