package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.evrizo.mobile.android.R;

/**
 * Binds the selected agent's name into the agent selection dialog.
 */
public class AddPresenceDialogBindingImpl extends AddPresenceDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        sViewsWithIds.put(R.id.cancel_button, 4);
        sViewsWithIds.put(R.id.ok_button, 5);
    }
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.TextView selectedAgent;

    public AddPresenceDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AddPresenceDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.support.v7.widget.Toolbar) bindings[2]
            , (android.support.v7.widget.RecyclerView) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            );
        ((View) bindings[0]).setTag(null);
        this.selectedAgent = (android.widget.TextView) bindings[1];
        this.selectedAgent.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (3 == variableId) {
            setAgent((com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setAgent(@Nullable com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO Agent) {
        this.agent = Agent;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO agent = this.agent;
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.selectedAgent, agent != null ? agent.getDisplayName() : null);
        }
    }
}
