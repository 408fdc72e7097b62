/*
 * A signature element on an annotation page whose drawing and geometry depend on the global sign
 * stage in AnnotationDataMgr. When updateCenter is true, drawing, bounds, handles and moves go
 * through the decoration; otherwise they use the element itself. Resizing through its single
 * corner handle keeps the aspect ratio. It is clamped to a minimum sign size and to the drawable
 * area. The fill color reflects access and draggability.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SvgSignElement extends SvgSignatureElement {
    private static final String TAG = "z";

    public SvgSignElement() {
        // Set again in copyFrom after super.copyFrom, so copies keep the same setting.
        scaleToBitmap = true;
    }

    @Override
    public void copyFrom(SvgElement element) {
        super.copyFrom(element);
        scaleToBitmap = true;
        // The decoration is cloned so the copy and the source never share one. If cloning fails it
        // is logged and the decoration is left as it was.
        if (element.decoration != null) {
            try {
                this.decoration = (Decoration) element.decoration.clone();
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "Error when clone element", e);
            }
        }
    }

    @Override
    protected Paint getFillPaint() {
        // The paint is created once, but its color is reset on every call to follow the current
        // state.
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.parseColor("#FFC107"));
        }

        // Accessible and draggable gives white; accessible only gives amber; anything else gives
        // gray.
        if (isAccessibleBy(getUniqueId()) && isDraggable()) {
            fillPaint.setColor(Color.parseColor("#ffffff"));
        } else if (isAccessibleBy(getUniqueId())) {
            fillPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            fillPaint.setColor(Color.parseColor("#969699"));
        }
        return fillPaint;
    }

    @Override
    public void drawShape(Canvas canvas) {
        // The decoration is drawn right after onRelease, when updateCenter is true.
        if (updateCenter()) {
            if (decoration == null) {
                onRelease();
            }
            decoration.drawShape(canvas);
        } else {
            super.drawShape(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (updateCenter()) {
            if (decoration == null) {
                onRelease();
            }
            decoration.draw(canvas);
        } else {
            // highlighted is forced on before drawing the element, and the handles are drawn last
            // so they sit on top.
            highlighted = true;
            super.draw(canvas);
            drawHandles(canvas);
        }
    }

    @Override
    public RectF getBounds() {
        // Uses posX/posY with the bounds size whenever the decoration is not in use.
        if (!updateCenter() || decoration == null) {
            return new RectF(posX, posY, posX + boundsWidth, posY + boundsHeight);
        }
        return decoration.getBounds();
    }

    @Override
    public void translate(float offsetX, float offsetY) {
        // The whole move is refused if the moved box leaves the drawable area; there is no partial
        // move. When no drawable area is set, it always moves.
        RectF bounds = new RectF(posX + offsetX, posY + offsetY, posX + width + offsetX, posY + height + offsetY);
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null &&
                !AnnotationDataMgr.getInstance().getDrawableRectF().contains(bounds)) {
            return;
        }
        if (updateCenter() && decoration != null) {
            decoration.translate(offsetX, offsetY);
        }
        super.translate(offsetX, offsetY);
    }

    @Override
    public void moveBy(float offsetX, float offsetY, boolean moveDecorationOnly) {
        // true goes through translate with its area check; false moves the decoration and element
        // without that check.
        if (moveDecorationOnly) {
            translate(offsetX, offsetY);
        } else {
            if (updateCenter() && decoration != null) {
                decoration.translate(offsetX, offsetY);
            }
            super.translate(offsetX, offsetY);
        }
    }

    @Override
    public List<PointF> getHandlePoints() {
        if (!updateCenter() || decoration == null) {
            List<PointF> handles = new ArrayList<>();
            // Stage 2 shows no handles; otherwise there is one handle at the top-right corner.
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                return handles;
            }
            PointF right = new PointF(boundsX + boundsWidth, boundsY);
            handles.add(right);
            return handles;
        }
        return decoration.getHandlePoints();
    }

    /**
     * Resizes from the top-right handle with the bottom edge fixed when clamped. Dragging up grows
     * the height, and the final width is height times the old width/height ratio. For example,
     * 100x50 dragged up 10 becomes 120x60. newW from x is only used for the minimum-width check.
     */
    public void onMove(float x, float y) {
        float oldY = posY;
        float ratio = boundsWidth / boundsHeight;
        float bottom = posY + boundsHeight;
        float newW = boundsWidth - selectedHandle.x + x;
        float newH = boundsHeight + selectedHandle.y - y;

        float desireMinW = SignDrawer.SIGN_WIDTH * AnnotationDataMgr.getInstance().getScale();
        float desireMinH = SignDrawer.SIGN_HEIGHT * AnnotationDataMgr.getInstance().getScale();

        // Below the minimum width, only the handle is pinned, since the width is recomputed from
        // the height below.
        if (newW < desireMinW) {
            selectedHandle.x = posX + desireMinW;
        } else {
            selectedHandle.x = x;
        }
        // Below the minimum height, the height is clamped and the top moves so the bottom edge
        // stays put.
        if (newH < desireMinH) {
            newH = desireMinH;
            posY = bottom - newH;
            selectedHandle.y = posY;
        } else {
            posY = y;
            selectedHandle.y = y;
        }

        // keep the aspect ratio while resizing
        newW = ratio * newH;
        RectF bounds = new RectF(posX, posY, posX + newW, posY + newH);

        // If the result leaves the drawable area, the handle and top edge are restored and nothing
        // is resized.
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null &&
                !AnnotationDataMgr.getInstance().getDrawableRectF().contains(bounds)) {
            selectedHandle.x = posX + boundsWidth;
            posY = oldY;
            selectedHandle.y = posY;
            return;
        }

        // width/height and the bounds size are kept equal; the handle is moved back to the new
        // right edge.
        boundsWidth = newW;
        boundsHeight = newH;
        width = boundsWidth;
        height = boundsHeight;
        selectedHandle.x = posX + boundsWidth;

        computeBounds();

        // The decoration is given the same box, so both stay aligned while updateCenter holds.
        if (updateCenter() && decoration != null) {
            decoration.setX(posX);
            decoration.setY(posY);
            decoration.setWidth(width);
            decoration.setHeight(height);
            decoration.computeBounds();
        }
    }

    /**
     * True in stage 1, and also in stages 2 and 3 when the href is empty or the literal "null".
     */
    protected boolean updateCenter() {
        return AnnotationDataMgr.getInstance().getSignStage() == 1 ||
                ((AnnotationDataMgr.getInstance().getSignStage() == 3 ||
                        AnnotationDataMgr.getInstance().getSignStage() == 2) &&
                        (TextUtils.isEmpty(this.getHref()) || this.getHref().equals("null")));
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    @Override
    public boolean isDraggable() {
        // Draggable only when an href is set that is neither empty nor the literal "null".
        return !android.text.TextUtils.isEmpty(getHref()) && !this.getHref().equals("null");
    }

    @Override
    public int getHandleCount() {
        return 60;
    }

}
