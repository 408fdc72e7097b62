/*
 * Base type for drawable annotation shapes. It holds the shared flags (lock, visibility,
 * selection, deletion), the z-order, undo bookkeeping and the backing page element. Each subclass
 * supplies its own bounds, and those bounds drive hit testing.
 */
package com.annotation.svg;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.ArrayList;

public abstract class AnnotationElement implements Cloneable {

    public enum UndoType {
        kUndoTypeNone,
        kUndoTypeAdded,
        kUndoTypeRemoved,
        kUndoTypeUpdate,
    }

    private boolean locked = false;
    private int zOrder = 0;
    private boolean visible = false;
    private boolean deleted = false;
    private boolean selected = false;
    private UndoType undoType;
    protected BinderPageElement pageElement = null;
    private int undoIndex;
    private boolean undone = false;

    /**
     * Copies every field except undone, which keeps this object's own value; pageElement is shared
     * by reference, not duplicated.
     */
    public void copyFrom(AnnotationElement element) {
        this.locked = element.locked;
        this.zOrder = element.zOrder;
        this.visible = element.visible;
        this.deleted = element.deleted;
        this.selected = element.selected;
        this.undoType = element.undoType;
        this.pageElement = element.pageElement;
        this.undoIndex = element.undoIndex;
    }

    public abstract RectF getBounds();

    /**
     * Hit testing uses the subclass bounds; RectF.contains treats the right and bottom edges as
     * outside and returns false for an empty rect.
     */
    public boolean containsPoint(PointF p) {
        if (p == null)
            return false;

        return this.getBounds().contains(p.x, p.y);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public BinderPageElement getPageElement() {
        return pageElement;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    /**
     * Default for elements without external files: adds nothing and reports false.
     */
    public boolean collectResources(ArrayList<String> hrefs, ArrayList<String> filePaths) {
        return false;
    }

    public boolean isResizable() {
        return false;
    }
}
