/*
 * Holds six views of the VoIP call layout and the callViewModel and callState variables.
 * Subclasses pass the views already cast, in the order frame, accept, decline, action frame,
 * status text, chevron, and the parameter order decides the field. localFieldCount tells
 * ViewDataBinding how many observable slots the subclass will register. Subclasses also implement
 * the two abstract setters.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class VoipCallBaseBinding extends ViewDataBinding {


    // views
    @NonNull
    public final android.widget.FrameLayout frameLayout;
    @NonNull
    public final FloatingActionButton acceptButton;
    @NonNull
    public final FloatingActionButton declineButton;
    @NonNull
    public final RelativeLayout actionFrame;
    @NonNull
    public final android.widget.TextView statusText;
    @NonNull
    public final android.widget.ImageView chevronIcon;
    // variables
    protected com.evrizo.mobile.android.ui.voip.CallViewModel callViewModel;
    protected com.evrizo.mobile.android.ui.voip.AudioRouteHelper callState;

    protected VoipCallBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.FrameLayout frameLayout
        , FloatingActionButton acceptButton
        , FloatingActionButton declineButton
        , RelativeLayout actionFrame
        , android.widget.TextView statusText
        , android.widget.ImageView chevronIcon
        ) {
        super(bindingComponent, root, localFieldCount);
        this.frameLayout = frameLayout;
        this.acceptButton = acceptButton;
        this.declineButton = declineButton;
        this.actionFrame = actionFrame;
        this.statusText = statusText;
        this.chevronIcon = chevronIcon;
    }

    /**
     * Each subclass decides whether setting a variable marks it dirty or registers it for change
     * notifications.
     */
    public abstract void setCallState(@Nullable com.evrizo.mobile.android.ui.voip.AudioRouteHelper CallState);
    public abstract void setCallViewModel(@Nullable com.evrizo.mobile.android.ui.voip.CallViewModel CallViewModel);

}
