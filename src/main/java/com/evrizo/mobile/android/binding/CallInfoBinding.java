/*
 * Exposes typed handles for the call-info layout and holds the presenter and call that a concrete
 * subclass binds into them. The subclass setters write the two protected fields, and getCall reads
 * back the last call set.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class CallInfoBinding extends ViewDataBinding {

    @NonNull
    public final Chronometer callTimer;
    @NonNull
    public final RelativeLayout callInfoLayout;
    @NonNull
    public final FrameLayout photoFrame;
    @NonNull
    public final CircleImageView photo;
    @NonNull
    public final TextView stateText;
    @NonNull
    public final TextView nameText;
    /**
     * Written by the subclass setters; both may be null.
     */
    protected CallViewModel presenter;
    protected Call call;

    /**
     * The views arrive already resolved by the subclass, and each is assigned once to its final
     * field.
     */
    protected CallInfoBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, Chronometer callTimer, RelativeLayout callInfoLayout, FrameLayout photoFrame, CircleImageView photo, TextView stateText, TextView nameText) {
        super(bindingComponent, root, localFieldCount);
        this.callTimer = callTimer;
        this.callInfoLayout = callInfoLayout;
        this.photoFrame = photoFrame;
        this.photo = photo;
        this.stateText = stateText;
        this.nameText = nameText;
    }

    public abstract void setPresenter(@Nullable CallViewModel presenter);

    public abstract void setCall(@Nullable Call call);

    /**
     * Returns the value last passed to setCall, or null if none has been set.
     */
    @Nullable
    public Call getCall() {
        return call;
    }
}
