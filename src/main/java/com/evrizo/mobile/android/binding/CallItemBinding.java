package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Base type for the voip_second_call_row layout: the second call's panel of the in-call screen,
 * bound to one variable, the call.
 */
public abstract class CallItemBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout callPanel;
    @NonNull
    public final Chronometer chronometer;
    @NonNull
    public final CircleImageView photo;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView stateText;
    protected Call call;

    protected CallItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, RelativeLayout callPanel,
                              Chronometer chronometer, CircleImageView photo, TextView nameText, TextView stateText) {
        super(bindingComponent, root, localFieldCount);
        this.callPanel = callPanel;
        this.chronometer = chronometer;
        this.photo = photo;
        this.nameText = nameText;
        this.stateText = stateText;
    }

    public abstract void setCall(@Nullable Call call);

    @Nullable
    public Call getCall() {
        return call;
    }

    public static CallItemBinding bind(@NonNull View root) {
        return (CallItemBinding) bind(null, root, R.layout.voip_second_call_row);
    }
}
