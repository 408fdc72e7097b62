package com.belrazo.binder.ui.eventbus;

/**
 * Posted on the bus when the user searches; carries the words searched for.
 */
public class GlobalSearchEvent {
    private final String keyword;

    public GlobalSearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
