package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Abstract base of the agent selection dialog's binding (agent_select_dialog): its views and the
 * selected agent.
 */
public abstract class AddPresenceDialogBinding extends ViewDataBinding {

    // views
    @NonNull
    public final android.support.v7.widget.Toolbar toolbar;
    @NonNull
    public final android.support.v7.widget.RecyclerView recyclerView;
    @NonNull
    public final android.widget.Button cancelButton;
    @NonNull
    public final android.widget.Button okButton;
    // variables
    protected com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO agent;

    protected AddPresenceDialogBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.support.v7.widget.Toolbar toolbar
        , android.support.v7.widget.RecyclerView recyclerView
        , android.widget.Button cancelButton
        , android.widget.Button okButton
        ) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
        this.cancelButton = cancelButton;
        this.okButton = okButton;
    }

    public abstract void setAgent(@Nullable com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO agent);

    @Nullable
    public com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO getAgent() {
        return agent;
    }
}
