package com.belrazo.sdk.common;

import java.util.List;

/**
 * A repository of SDK models, kept up to date by the server and reported to one listener.
 */
public interface BaseRepo<T> {

    List<T> getList();

    void setOnChangedListener(OnRepoChangedListener<T> listener);

    void cleanup();

    interface OnRepoChangedListener<T> {
        void onCreated(List<T> models);

        void onUpdated(List<T> models);

        void onDeleted(List<T> models);
    }
}
