/*
 * Declares the typed view handles and the four bindable variables for the call-controls layout,
 * and leaves the setters to a concrete subclass. The subclass constructor passes each view in. Its
 * setters store the variables in the protected fields below, which its rebind and click code then
 * read.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallTransferManager;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

public abstract class CallControlsBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout topControls;
    @NonNull
    public final LinearLayout bottomControls;
    @NonNull
    public final LinearLayout speakerRow;
    @NonNull
    public final LinearLayout keypadRow;
    @NonNull
    public final ImageView muteButton;
    @NonNull
    public final LinearLayout holdRow;
    @NonNull
    public final ImageView speakerButton;
    @NonNull
    public final TextView speakerText;
    @NonNull
    public final LinearLayout transferRow;
    @NonNull
    public final LinearLayout endCallRow;
    /**
     * The subclass setters write these four fields, and any of them may be null. The shown
     * subclass null-checks callActions, presenter and imageLoader before calling them, and passes
     * avatar on unchecked.
     */
    protected CallViewModel presenter;
    protected AudioRouteHelper imageLoader;
    protected ImageView avatar;
    protected CallTransferManager callActions;

    /**
     * Each field is assigned once, from a view the subclass has already looked up. localFieldCount
     * goes to ViewDataBinding as the number of observable slots the subclass registers; the shown
     * subclass passes 3.
     */
    protected CallControlsBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, LinearLayout topControls, LinearLayout bottomControls, LinearLayout speakerRow, LinearLayout keypadRow, ImageView muteButton, LinearLayout holdRow, ImageView speakerButton, TextView speakerText, LinearLayout transferRow, LinearLayout endCallRow) {
        super(bindingComponent, root, localFieldCount);
        this.topControls = topControls;
        this.bottomControls = bottomControls;
        this.speakerRow = speakerRow;
        this.keypadRow = keypadRow;
        this.muteButton = muteButton;
        this.holdRow = holdRow;
        this.speakerButton = speakerButton;
        this.speakerText = speakerText;
        this.transferRow = transferRow;
        this.endCallRow = endCallRow;
    }

    /**
     * In the shown subclass each setter accepts null, stores the value, marks its own dirty bit
     * and requests a rebind.
     */
    public abstract void setPresenter(@Nullable CallViewModel presenter);

    public abstract void setImageLoader(@Nullable AudioRouteHelper imageLoader);

    public abstract void setAvatar(@Nullable ImageView avatar);

    public abstract void setCallActions(@Nullable CallTransferManager callActions);

}
