package com.belrazo.binder.ui.pageview.annotation.bubble;

/**
 * One tag picture in the tag editor, and whether it points left.
 */
public class BubbleTypeItem {
    public int index;
    public boolean selected;

    public BubbleTypeItem(int index, boolean selected) {
        this.index = index;
        this.selected = selected;
    }
}
