package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A page's picture with the numbered mark of a position comment on it, at the comment's place
 * (page coordinates scaled to the view).
 */
public class PositionCommentPreview extends AppCompatImageView {
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int index;
    private int pageWidth;
    private int pageHeight;
    private float markX;
    private float markY;
    private boolean hasMark;

    public PositionCommentPreview(Context context) {
        this(context, null);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        markPaint.setColor(0xFFF5A623);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void showPositionComment(Bitmap page, int index, int pageWidth, int pageHeight, float x, float y, long rotation) {
        setImageBitmap(page);
        setRotation((float) rotation);
        this.index = index;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.markX = x;
        this.markY = y;
        this.hasMark = true;
        invalidate();
    }

    public void showPositionComment(String path, int index, int pageWidth, int pageHeight, float x, float y, long rotation) {
        showPositionComment(BitmapFactory.decodeFile(path), index, pageWidth, pageHeight, x, y, rotation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasMark || pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        float cx = getWidth() * markX / pageWidth;
        float cy = getHeight() * markY / pageHeight;
        float r = 10 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(cx, cy, r, markPaint);
        textPaint.setTextSize(r);
        canvas.drawText(String.valueOf(index), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
