package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrizo.mobile.android.R;

/**
 * Abstract base of one agent row of the agent selection dialog (agent_select_item).
 */
public abstract class AgentSelectItemBinding extends ViewDataBinding {

    // views
    @NonNull
    public final android.widget.TextView agentName;
    // variables
    protected com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO agent;

    protected AgentSelectItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.TextView agentName
        ) {
        super(bindingComponent, root, localFieldCount);
        this.agentName = agentName;
    }

    public abstract void setAgent(@Nullable com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO agent);

    @Nullable
    public com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO getAgent() {
        return agent;
    }

    @NonNull
    public static AgentSelectItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.agent_select_item, root, attachToRoot);
    }
}
