/*
 * Maps adapter positions to weak references to selectable holders, so the cache keeps no holder
 * alive. findHolder returns a holder only if it still exists and still reports the position it was
 * stored under. getAllHolders collects those holders in ascending position order.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class SelectableHolderCache {

    private SparseArray<WeakReference<SelectableHolder>> holderRefs
            = new SparseArray<>();

    public final SelectableHolder findHolder(int position) {
        WeakReference<SelectableHolder> wr = holderRefs.get(position);
        if (wr == null) return null;

        SelectableHolder holder = wr.get();
        if (holder == null || holder.getPosition() != position) {
            // A holder that is gone or now sits at another position is dropped
            // until it is bound again.
            holderRefs.remove(position);
            holder = null;
        }
        return holder;
    }

    public final void putHolder(SelectableHolder holder, int position) {
        holderRefs.put(position, new WeakReference<SelectableHolder>(holder));
    }

    public final List<SelectableHolder> getAllHolders() {
        List<SelectableHolder> holders = new ArrayList<>();
        // Walks backwards because findHolder may remove entry i, which shifts only later entries.
        // Inserting at 0 turns keys visited as 9, 5, 2 into [2, 5, 9].
        for(int i=holderRefs.size()-1; i>=0; i--) {
            SelectableHolder holder = findHolder(holderRefs.keyAt(i));
            if(holder != null) {
                holders.add(0, holder);
            }
        }
        return holders;
    }
}
