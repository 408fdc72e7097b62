/*
 * Holds one row of the add-file menu: a numeric id fixed at construction, plus a label, a drawable
 * resource id for its icon and a click listener, all three replaceable through setters.
 */
package com.belrazo.binder.ui.importer;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public final class AddFileEntry {

    /**
     * The only field with no setter, so an entry's id never changes after construction.
     */
    private final int id;

    private String label;

    @DrawableRes
    private int iconResId;

    private View.OnClickListener onClickListener;

    AddFileEntry(int id, @NonNull String label, int iconResId, View.OnClickListener onClickListener) {
        this.id = id;
        this.label = label;
        this.iconResId = iconResId;
        this.onClickListener = onClickListener;
    }

    /**
     * Entries built through this constructor always get ENTRY_ID_CUSTOMIZATION (22), so custom
     * entries cannot be told apart by id.
     */
    public AddFileEntry(@NonNull String label, int iconResId, View.OnClickListener onClickListener) {
        this(AddFileManager.ENTRY_ID_CUSTOMIZATION, label, iconResId, onClickListener);
    }

    public final int getId() {
        return id;
    }

    public final String getLabel() {
        return label;
    }

    public final int getIconResId() {
        return iconResId;
    }

    public final View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public final void setLabel(@NonNull String label) {
        this.label = label;
    }

    public final void setIconResId(@DrawableRes int iconResId) {
        this.iconResId = iconResId;
    }

    public final void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
