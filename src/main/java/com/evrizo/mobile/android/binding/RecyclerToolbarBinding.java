/*
 * Declares the binding type for a layout with a progress bar, a RecyclerView and a Toolbar. It
 * stores the three views that a subclass finds and passes up, and it has no variables and no bind
 * or inflate helpers.
 */
package com.evrizo.mobile.android.binding;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

public abstract class RecyclerToolbarBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final ProgressBar editProgressBar;
    @NonNull

    public final RecyclerView recyclerView;
    @NonNull

    public final Toolbar toolBar;

    protected RecyclerToolbarBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , ProgressBar editProgressBar
        , RecyclerView recyclerView
        , Toolbar toolBar
        ) {
        super(bindingComponent, root, localFieldCount);
        this.editProgressBar = editProgressBar;
        this.recyclerView = recyclerView;
        this.toolBar = toolBar;
    }
}
