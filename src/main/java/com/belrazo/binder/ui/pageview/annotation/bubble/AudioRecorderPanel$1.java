package com.belrazo.binder.ui.pageview.annotation.bubble;

/**
 * Pairs an index with a selection flag; the constructor always starts it unselected.
 */
class AudioRecorderPanel$1 {
    public int index;
    public boolean selected;

    public AudioRecorderPanel$1(TagsEditFragment fragment, int index, boolean selected) {
        super();
        this.index = index;
        this.selected = false;
    }
}
