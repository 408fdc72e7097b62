/*
 * Holds a drawing's width and height and its top-level elements in a copy-on-write list, so
 * iterating over the elements sees a snapshot while elements are being added. setAllHidden sends
 * the hidden flag through each element, and the elements pass it on to their descendants.
 */
package com.annotation.svg;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgImage implements Serializable, Cloneable {

    private float width, height;

    /**
     * Copy-on-write: each add copies the array, and loops such as setAllHidden run over the
     * snapshot taken when they started.
     */
    private List<SvgElement> elements = new CopyOnWriteArrayList<>();



    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares this same element list.
        return super.clone();
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void addElement(SvgElement element) {
        this.elements.add(element);
    }

    public List<SvgElement> getElements() {
        return this.elements;
    }

    public void setAllHidden(boolean hidden) {
        for (SvgElement element: elements) {
            element.setHidden(hidden);
        }
    }

}
