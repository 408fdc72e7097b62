package com.evrizo.mobile.android.belrazo;

import java.util.List;

/**
 * Listens for items added, removed and changed.
 */
public interface ItemsListener<V> {
    /**
     * Each callback gets all affected items in one list.
     */
    void onItemsAdded(List<V> values);
    void onItemsRemoved(List<V> values);
    void onItemsChanged(List<V> values);
}
