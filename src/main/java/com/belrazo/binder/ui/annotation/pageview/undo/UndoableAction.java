package com.belrazo.binder.ui.annotation.pageview.undo;

import com.annotation.svg.SvgElement;

import java.util.List;

/**
 * One change on a layer: the element (or elements) before and after it.
 */
public class UndoableAction {
    public final Undoable mLayer;
    public final int mAction;
    public SvgElement mOldSvgElement;
    public SvgElement mNewSvgElement;
    public List<SvgElement> mOldSvgElements;
    public List<SvgElement> mNewSvgElements;

    public UndoableAction(Undoable layer, int action, SvgElement oldElement, SvgElement newElement) {
        mLayer = layer;
        mAction = action;
        mOldSvgElement = oldElement;
        mNewSvgElement = newElement;
    }

    public UndoableAction(Undoable layer, int action, List<SvgElement> oldElements, List<SvgElement> newElements) {
        mLayer = layer;
        mAction = action;
        mOldSvgElements = oldElements;
        mNewSvgElements = newElements;
    }

    void undo() {
        if (mOldSvgElements != null) {
            mLayer.undo(mAction, mOldSvgElements);
        } else {
            mLayer.undo(mAction, mOldSvgElement);
        }
    }

    void redo() {
        if (mNewSvgElements != null) {
            mLayer.redo(mAction, mNewSvgElements);
        } else {
            mLayer.redo(mAction, mNewSvgElement);
        }
    }

    void idMap(String oldId, String newId) {
        for (SvgElement e : new SvgElement[]{mOldSvgElement, mNewSvgElement}) {
            if (e != null && oldId.equals(e.getUniqueId())) e.setUniqueId(newId);
        }
        for (List<SvgElement> list : java.util.Arrays.asList(mOldSvgElements, mNewSvgElements)) {
            if (list == null) continue;
            for (SvgElement e : list) {
                if (oldId.equals(e.getUniqueId())) e.setUniqueId(newId);
            }
        }
    }
}
