package com.belrazo.sdk.common;

/**
 * Called when the SDK reports an event.
 */
public interface EventListener<T> {
    void onEvent(T event);
}
