/*
 * Draws a name followed by a time on one line, measuring both strings with one shared Paint whose
 * size and colors come from XML attributes or setters. measureText refreshes the text bounds and
 * realWidth, and onMeasure, onDraw and setValues each call it first, so the bounds match the
 * current strings. When both texts fit, they are drawn at their natural widths; otherwise the name
 * is cut one character at a time and given an ellipsis until it fits beside the time.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

/**
 * This custom view will show a name string and a time string.
 * It will truncate the end of the name string with "..." if it is too long for the space.
 */
public class NameAndTimeTextView extends View {
    private String nameText;
    private String timeText;
    /**
     * Pixel size read only when the textSize attribute is present; otherwise it stays 0, and that
     * is what the paint receives.
     */
    private int textSize;
    /**
     * The colors are read on the next onDraw, because the color setters do not invalidate the
     * view.
     */
    private int nameColor;
    private int timeColor;
    private Paint paint;

    /**
     * Scratch rectangles filled by getTextBounds; the truncation loop in onDraw overwrites
     * nameBounds with the ellipsized name, and the next measureText call restores it.
     */
    private Rect nameBounds;
    private Rect timeBounds;

    private int realWidth; // The real width that the view use.
    private int margin;    // The margin between the name string and the time string.
    private int maxWidth;  // The max width of the view. Real width never exceed it.
    private int gap;       // Extra spacing added to the width of both texts.

    /**
     * Bold is applied as fake bold on the shared paint right before each text is drawn.
     */
    private boolean nameBold=false;
    private boolean timeBold=false;

    public void setNameTextBold(boolean nameBold) {
        this.nameBold = nameBold;
    }

    public void setTimeTextBold(boolean timeBold) {
        this.timeBold = timeBold;
    }


    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * The loop visits only attributes present in the XML, so each fallback passed to a getter
     * applies only to a present attribute that cannot be read as that type; fields for absent
     * attributes keep their Java defaults.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.NameAndTimeTextView, defStyleAttr, 0
        );

        final int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = a.getIndex(i);
            if (index == R.styleable.NameAndTimeTextView_nameText) {
                nameText = a.getString(index);
            } else if (index == R.styleable.NameAndTimeTextView_nameTextColor) {
                nameColor = a.getColor(index, 0xff000000);
            } else if (index == R.styleable.NameAndTimeTextView_timeText) {
                timeText = a.getString(index);
            } else if (index == R.styleable.NameAndTimeTextView_timeTextColor) {
                timeColor = a.getColor(index, 0xff000000);
            } else if (index == R.styleable.NameAndTimeTextView_textSize) {
                textSize = a.getDimensionPixelSize(index, (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()
                ));
            } else if (index == R.styleable.NameAndTimeTextView_margin) {
                margin = a.getDimensionPixelSize(index, (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()
                ));
            } else if (index == R.styleable.NameAndTimeTextView_maxWidth) {
                maxWidth = a.getDimensionPixelSize(index, (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()
                ));
            }
        }

        // The TypedArray is released before the paint is built from the textSize read above.
        a.recycle();
        paint = new Paint();
        paint.setTextSize(textSize);
        nameBounds = new Rect();
        timeBounds = new Rect();
        // gap is 4 dp converted to pixels through UIDevice.dip2px.
        gap = UIDevice.dip2px(getContext(), 4f);
    }

    /**
     * Updates nameBounds, timeBounds and realWidth from the current strings and paint; anything
     * that reads those fields relies on this running first.
     */
    private void measureText() {
        if (nameText == null) {
            nameText = "";
        }
        paint.getTextBounds(nameText, 0, nameText.length(), nameBounds);
        if (timeText == null) {
            timeText = "";
        }
        paint.getTextBounds(timeText, 0, timeText.length(), timeBounds);
        // realWidth is the smaller of the combined width and maxWidth when it is set. Example: name 100, time 40,
        // margin 8 and gap 8 with maxWidth 120 give 120. Null texts become "" first.
        int exceptW = nameBounds.width() + timeBounds.width() + margin + gap;
        if (maxWidth > 0 && exceptW > maxWidth) {
            //fix width
            realWidth = maxWidth;
        } else {
            //shrink-to-fit
            realWidth = exceptW;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureText();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // For AT_MOST and UNSPECIFIED alike the width is the combined text width plus margin, gap
        // and horizontal padding, with no maxWidth limit, unlike realWidth.
        if (widthMode == MeasureSpec.EXACTLY) {
            //fix
        } else {
            //shrink-to-fit
            widthSize = nameBounds.width() + timeBounds.width() + margin + gap + getPaddingLeft() + getPaddingRight();
        }

        // Without an exact spec the height is the taller text bound plus vertical padding; for
        // example bounds of 20 and 16 px with 4 px padding top and bottom give 28.
        if (heightMode == MeasureSpec.EXACTLY) {
            //fix
        } else {
            //shrink-to-fit
            heightSize = (nameBounds.height() > timeBounds.height() ? nameBounds : timeBounds).height() + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setAntiAlias(true);
        measureText();

        int w = getWidth();
        // Never draw wider than maxWidth when it is set.
        if (maxWidth > 0 && w > maxWidth) {
            w = maxWidth;
        }

        int nameBaseLineY = 0;
        // Both texts fit: the name goes at x 0 and the time at name width plus margin, so the gap
        // is counted in the fit test but not in placement.
        if (nameBounds.width() + timeBounds.width() + margin + gap <= w) {
            if (!TextUtils.isEmpty(nameText)) {
                // draw name text, vertically centered against the time text
                paint.setColor(nameColor);
                paint.setFakeBoldText(nameBold);
                // Text bounds are relative to the baseline, so height minus bottom equals minus
                // top, the distance from glyph top to baseline; for bounds top -15 and bottom 5
                // that is 20 - 5 = 15, putting the glyph tops at the top padding.
                nameBaseLineY = getPaddingTop() + (nameBounds.height() - nameBounds.bottom);
                if (timeBounds.height() > nameBounds.height()) {
                    // For example a time 20 px high and a name 14 px high move the name down 3 px.
                    nameBaseLineY += (timeBounds.height() - nameBounds.height()) / 2;
                }
                canvas.drawText(nameText, 0, nameBaseLineY, paint);
            }

            paint.setColor(timeColor);
            paint.setFakeBoldText(timeBold);
            int x = nameBounds.width() + margin;
            canvas.drawText(timeText, x, getPaddingTop() + (timeBounds.height() - timeBounds.bottom), paint);
            return;
        }

        // Room for the name is the drawable width less the time width, margin and a fixed 4 px;
        // with w 200, time 50 and margin 8 that is 138.
        int canDrawNameTextW = w - timeBounds.width() - margin - 4;
        String s = nameText;
        int nameShowLength = s.length();
        // shorten the name until it fits in the remaining space
        do {
            s = nameText.substring(0, nameShowLength) + "...";
            paint.getTextBounds(s, 0, s.length(), nameBounds);
        } while (--nameShowLength > 0 && nameBounds.width() > canDrawNameTextW);
        // s is the bare ellipsis only when nameText is empty, and then no name is drawn.
        if (!TextUtils.isEmpty(s) && !TextUtils.equals(s, "...")) {
            paint.setColor(nameColor);
            paint.setFakeBoldText(nameBold);
            nameBaseLineY = getPaddingTop() + (nameBounds.height() - nameBounds.bottom);
            if (timeBounds.height() > nameBounds.height()) {
                nameBaseLineY += (timeBounds.height() - nameBounds.height()) / 2;
            }
            canvas.drawText(s, 0, nameBaseLineY, paint);
        }

        // The time starts at the name room plus margin less 4 px; with the numbers above that is
        // 138 + 8 - 4 = 142.
        int x = canDrawNameTextW + margin - 4;
        paint.setFakeBoldText(timeBold);
        paint.setColor(timeColor);
        canvas.drawText(timeText, x, getPaddingTop() + (timeBounds.height() - timeBounds.bottom), paint);
    }

    /**
     * Either string may be null, since measureText turns null into an empty string.
     */
    public void setValues(String name, String time) {
        nameText = name;
        timeText = time;
        measureText();
        invalidate();
    }

    /**
     * Holds the value from the most recent measureText call.
     */
    public int getRealWidth() {
        return realWidth;
    }

    public void setTimeTextColor(int color){
        this.timeColor = color;
    }

    public void setNameTextColor(int color){
        this.nameColor = color;
    }
}
