package com.belrazo.binder.ui.annotation.pageview.undo;

import com.annotation.svg.SvgElement;

import java.util.List;

/**
 * A layer whose changes can be undone and redone. The action says what was done: 0 added,
 * 1 removed, 2 changed.
 */
public interface Undoable {
    void undo(int action, SvgElement svgElement);

    void undo(int action, List<SvgElement> svgElements);

    void redo(int action, SvgElement svgElement);

    void redo(int action, List<SvgElement> svgElements);
}
