/*
 * Declares the binding type for the voip_incall layout. It holds final references to the layout's
 * views and nested bindings, plus three protected variable fields that concrete subclasses fill
 * through the abstract setters. The static bind methods attach an already inflated root view to a
 * binding and cast the result to this type. When no component is given, they use the default
 * component.
 */
package com.evrizo.mobile.android.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallTransferManager;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

public abstract class InCallBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final AbstractDialerBinding dialpadContainer;
    @NonNull
    public final CallItemBinding endCallButton;
    @NonNull
    public final CallControlsBinding keypadButton;
    @NonNull
    public final CallInfoBinding muteButton;
    @NonNull
    public final ImageView speakerButton;
    @NonNull
    public final VoipCallBaseBinding holdButton;
    @NonNull
    public final View separatorView;
    @NonNull
    public final TextView timerText;
    /**
     * These variable fields start as null, are stored by the subclass setters and are read when
     * bindings run.
     */
    protected AudioRouteHelper callDetails;
    protected CallTransferManager callState;
    protected CallViewModel viewModel;

    /**
     * Receives views that a concrete subclass has already looked up and only stores them.
     * localFieldCount goes to ViewDataBinding and fixes how many observable slots the subclass can
     * register.
     */
    protected InCallBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , ImageView speakerButton
            , CallInfoBinding muteButton
            , CallItemBinding endCallButton
            , CallControlsBinding keypadButton
            , AbstractDialerBinding dialpadContainer
            , TextView timerText
            , View separatorView
            , VoipCallBaseBinding holdButton
    ) {
        super(bindingComponent, root, localFieldCount);
        this.speakerButton = speakerButton;
        this.muteButton = muteButton;
        this.endCallButton = endCallButton;
        this.keypadButton = keypadButton;
        this.dialpadContainer = dialpadContainer;
        this.timerText = timerText;
        this.separatorView = separatorView;
        this.holdButton = holdButton;
    }

    /**
     * Uses the component from android.databinding.DataBindingUtil.getDefaultComponent() when the caller supplies none.
     */
    public static InCallBinding bind(@NonNull View Root) {
        return bind(Root, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static InCallBinding bind(@NonNull View Root, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must have been inflated from voip_incall, because data binding uses that layout
        // id to pick the generated binding class. The cast throws ClassCastException if that class
        // does not derive from this one.
        return (InCallBinding) bind(bindingComponent, Root, R.layout.voip_incall);
    }

    public abstract void setCallDetails(@Nullable AudioRouteHelper CallDetails);

    public abstract void setViewModel(@Nullable CallViewModel ViewModel);

    public abstract void setCallState(@Nullable CallTransferManager CallState);
}
