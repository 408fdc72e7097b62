package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * A &lt;g&gt; element: children drawn in order, with an optional rotation about a center.
 */
public class SvgGroup extends SvgElement {

    protected PointF anchorPoint = new PointF();
    private float rotation;
    private PointF center = new PointF();

    public SvgGroup() {
        setChildren(new ArrayList<SvgElement>());
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        if (other instanceof SvgGroup) {
            SvgGroup group = (SvgGroup) other;
            this.anchorPoint = new PointF(group.anchorPoint.x, group.anchorPoint.y);
            this.rotation = group.rotation;
            this.center = new PointF(group.center.x, group.center.y);
        }
    }

    @Override
    public ElementType getType() {
        return ElementType.svgGroup;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public PointF getCenter() {
        return center;
    }

    @Override
    public void computeBounds() {
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                child.computeBounds();
            }
        }
    }

    @Override
    public RectF getBounds() {
        RectF bounds = new RectF();
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                bounds.union(child.getBounds());
            }
        }
        return bounds;
    }

    /**
     * Draws the visible children rotated about the center; withHandles draws each child whole,
     * otherwise its shape only.
     */
    public void drawChildren(Canvas canvas, boolean withHandles) {
        if (getChildren() == null) return;
        canvas.save();
        if (rotation != 0) {
            canvas.rotate(rotation, center.x, center.y);
        }
        for (SvgElement child : getChildren()) {
            if (child.isHidden()) continue;
            if (withHandles) {
                child.draw(canvas);
            } else {
                child.drawShape(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void drawShape(Canvas canvas) {
        drawChildren(canvas, false);
    }

    @Override
    public void draw(Canvas canvas) {
        drawChildren(canvas, true);
    }

    @Override
    public void translate(float dx, float dy) {
        center.offset(dx, dy);
        if (getChildren() == null) return;
        for (SvgElement child : getChildren()) {
            child.translate(dx, dy);
        }
    }

    @Override
    public boolean isResizable() {
        if (getChildren() == null) return false;
        for (SvgElement child : getChildren()) {
            if (child.isResizable()) return true;
        }
        return false;
    }

    /** Each child fills lists of its own (SvgAudio clears the ones it gets), added to these. */
    @Override
    public boolean collectResources(ArrayList<String> hrefs, ArrayList<String> filePaths) {
        if (getChildren() == null) return false;
        boolean result = false;
        for (SvgElement child : getChildren()) {
            ArrayList<String> childHrefs = new ArrayList<>();
            ArrayList<String> childPaths = new ArrayList<>();
            result |= child.collectResources(childHrefs, childPaths);
            hrefs.addAll(childHrefs);
            filePaths.addAll(childPaths);
        }
        return result;
    }

    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder("<g");
        if (getTag() != null && getTag().length() > 0) {
            sb.append(" id=\"").append(getTag()).append("\"");
        }
        if (rotation != 0) {
            sb.append(String.format(Locale.US, " transform=\"rotate(%f,%d,%d)\"", rotation, (int) center.x, (int) center.y));
        }
        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                if (!"transform".equals(e.getKey())) {
                    sb.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
                }
            }
        }
        sb.append('>');
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                sb.append(child.getSummary());
            }
        }
        sb.append("</g>");
        return sb.toString();
    }

    /** The bubble or tag that this group holds (read back from a saved one). */
    public SvgBubble toBubbleElement() {
        SvgBubble bubble = new SvgBubble();
        bubble.copyFrom(this);
        return bubble;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.None;
    }
}
