/*
 * Signature text field with two appearances. While syncLabel holds, it draws, sizes and hit-tests
 * through its decoration label; otherwise it draws as a text area with a rounded outline. The sign
 * stage and drawable rectangle from the shared AnnotationDataMgr singleton decide which mode
 * applies and whether a move is allowed. Paints are created once and recolored on each call
 * according to access by the element's own id.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class SignTextareaElement extends SVGTextareaElement {

    public SignTextareaElement(){
        this.cornerRadius = 5;
        this.fitToWidth = true;
    }

    @Override
    public void drawShape(Canvas canvas) {
        // onRelease is called when no decoration exists yet; the next line dereferences
        // decoration, so onRelease must leave it set.
        if (syncLabel()) {
            if (this.decoration == null) onRelease();
            this.decoration.drawShape(canvas);
        } else super.drawShape(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        if (syncLabel()) {
            if (this.decoration == null) onRelease();
            this.decoration.draw(canvas);
        } else {
            // The outline is drawn before delegating, so whatever the superclass draws lands on
            // top of it.
            canvas.drawRoundRect(getBounds(), 3, 3, this.createStrokePaint());
            super.draw(canvas);
        }
    }

    @Override
    public RectF getBounds() {
        if (syncLabel() && this.decoration != null) return this.decoration.getBounds();
        return super.getBounds();
    }

    @Override
    public void translate(float dx, float dy) {
        // Candidate bounds after the move; if a drawable area is set and does not fully contain
        // them, the whole move is dropped, label included.
        RectF bounds = new RectF(this.x + dx, this.y + dy, this.x + width + dx, this.y + height + dy);
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null
                && !AnnotationDataMgr.getInstance().getDrawableRectF().contains(bounds)) return;
        if (this.syncLabel() && this.decoration != null) this.decoration.translate(dx, dy);
        super.translate(dx, dy);
    }

    @Override
    public void moveBy(float tx, float ty, boolean finalMove) {
        // Only the final move is checked against the drawable area; intermediate drag steps shift
        // label and element without that check.
        if (finalMove) translate(tx, ty);
        else {
            if (this.syncLabel() && this.decoration != null) this.decoration.translate(tx, ty);
            super.translate(tx, ty);
        }
    }

    /**
     * By operator precedence this is: stage 1 regardless of text, or stages 2, 3 or 4 when the
     * text is empty or the literal string "null"; stage 3 with text "abc" gives false.
     */
    protected boolean syncLabel() {
        return AnnotationDataMgr.getInstance().getSignStage()
                == 1 || (AnnotationDataMgr.getInstance().getSignStage()
                == 3 || AnnotationDataMgr.getInstance().getSignStage()
                == 2 || AnnotationDataMgr.getInstance().getSignStage()
                == 4)
                && (TextUtils.isEmpty(this.getText()) || this.getText().equals("null"));
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    @Override
    public Integer getStrokeColor() {
        return Color.RED;
    }

    @Override
    public boolean isDraggable() {
        // Reads the text field directly; empty or null text makes the element fixed in place.
        return !TextUtils.isEmpty(this.text);
    }

    @Override
    protected Paint getBorderPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.FILL);

            borderPaint.setColor(Color.parseColor("#FFC107"));
        }

        // Recolored on every call: accessible and draggable, accessible only, and not accessible
        // each get their own fill color.
        if (isAccessibleBy(getUniqueId()) && isDraggable()) {
            borderPaint.setColor(Color.parseColor("#ffffff"));
        } else if (isAccessibleBy(getUniqueId())) {
            borderPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            borderPaint.setColor(Color.parseColor("#969699"));
        }

        return borderPaint;
    }

    //Adaptive width
    public void fitWidth() {
        // Width is the measured text plus 5, floored at 100 scaled units; with scale 2, text
        // measuring 150 gives 155, raised to 200, while text measuring 300 gives 305. Empty text
        // always takes the floor.
        if (this.isDraggable()) {
            prepareTextPaint();
            float mWidth = textPaint.measureText(this.getText())
                    + 5.0F;
            //if the measured width is below 100 scaled units, use 100 instead
            if (mWidth > 100 * AnnotationDataMgr.getInstance().getScale())
                this.setWidth(mWidth);
            else
                this.setWidth(100 * AnnotationDataMgr.getInstance().getScale());
        } else {
            this.setWidth(100 * AnnotationDataMgr.getInstance().getScale());
        }
        this.computeBounds();
    }

    @Override
    protected Paint createStrokePaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * AnnotationDataMgr.getInstance().getDensity());
            paint.setColor(Color.parseColor("#5252E5"));
        }
        // Stroke width depends on access: with density 3, accessible elements get 6 and others 3,
        // each with its own color.
        if (isAccessibleBy(getUniqueId())) {
            paint.setStrokeWidth(2 * AnnotationDataMgr.getInstance().getDensity());
            paint.setColor(Color.parseColor("#5252E5"));
        } else {
            paint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 1.0F);
            paint.setColor(Color.parseColor("#C8C8C8"));
        }

        return paint;
    }

    @Override
    public int getHandleCount() {
        return 90;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
