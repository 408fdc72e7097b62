package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Which rows of a list are selected, and whether the list is in selection mode. Rows are keyed
 * by position; the rows on screen are kept in step.
 */
public class MultiSelector {
    private final SparseBooleanArray selections = new SparseBooleanArray();
    private final SelectableHolderCache holders = new SelectableHolderCache();
    private boolean selectable;
    private boolean singleSelection;
    private boolean uploadingSelectable;

    public void bindHolder(SelectableHolder holder, int position, long id) {
        holders.putHolder(holder, position);
        refreshHolder(holder);
    }

    private void refreshHolder(SelectableHolder holder) {
        if (holder == null) {
            return;
        }
        holder.setSelectable(selectable);
        holder.setActivated(selections.get(holder.getPosition()));
    }

    private void refreshAllHolders() {
        for (SelectableHolder holder : holders.getAllHolders()) {
            refreshHolder(holder);
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        refreshAllHolders();
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public boolean isUploadingSelectable() {
        return uploadingSelectable;
    }

    public void setUploadingSelectable(boolean uploadingSelectable) {
        this.uploadingSelectable = uploadingSelectable;
    }

    public boolean isSelected(int position, long id) {
        return selections.get(position);
    }

    public void setSelected(int position, long id, boolean selected) {
        if (selected && singleSelection) {
            selections.clear();
        }
        selections.put(position, selected);
        refreshAllHolders();
    }

    public void setSelected(SelectableHolder holder, boolean selected) {
        setSelected(holder.getPosition(), holder.getItemId(), selected);
    }

    public void clearSelections() {
        selections.clear();
        refreshAllHolders();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < selections.size(); i++) {
            if (selections.valueAt(i)) {
                positions.add(selections.keyAt(i));
            }
        }
        return positions;
    }

    /**
     * In selection mode a tap toggles the row and is taken (true); otherwise it is left to the
     * row (false).
     */
    public boolean tapSelection(SelectableHolder holder) {
        if (!selectable) {
            return false;
        }
        setSelected(holder, !isSelected(holder.getPosition(), holder.getItemId()));
        return true;
    }
}
