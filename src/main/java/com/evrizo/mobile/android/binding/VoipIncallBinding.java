package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallTransferManager;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

/**
 * Binds voip_incall: the first call's row (voip_call_row, in slot 1's frame), the second call's
 * row (voip_second_call_row, in slot 3's frame), and the controls, the keypad and the answer and
 * hang-up buttons (voip_control, voip_dialpad, voip_actionbar) included in the root. The three
 * variables are handed down to the included bindings that use them.
 */
public class VoipIncallBinding extends InCallBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(11);
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    static {
        sIncludes.setIncludes(0, new String[] {"voip_control", "voip_dialpad", "voip_actionbar"}, new int[] {5, 6, 7},
                new int[] {R.layout.voip_control, R.layout.voip_dialpad, R.layout.voip_actionbar});
        sIncludes.setIncludes(1, new String[] {"voip_call_row"}, new int[] {2}, new int[] {R.layout.voip_call_row});
        sIncludes.setIncludes(3, new String[] {"voip_second_call_row"}, new int[] {4}, new int[] {R.layout.voip_second_call_row});
    }

    private long mDirtyFlags = -1;

    public VoipIncallBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private VoipIncallBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (ImageView) bindings[10]
                , (CallInfoBinding) bindings[2]
                , (CallItemBinding) bindings[4]
                , (CallControlsBinding) bindings[5]
                , (AbstractDialerBinding) bindings[6]
                , (TextView) bindings[8]
                , (View) bindings[9]
                , (VoipCallBaseBinding) bindings[7]);
        ((View) bindings[0]).setTag(null);
        ((View) bindings[1]).setTag(null);
        ((View) bindings[3]).setTag(null);
        this.timerText.setTag(null);
        this.separatorView.setTag(null);
        this.speakerButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        muteButton.invalidateAll();
        endCallButton.invalidateAll();
        keypadButton.invalidateAll();
        dialpadContainer.invalidateAll();
        holdButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return muteButton.hasPendingBindings() || endCallButton.hasPendingBindings() || keypadButton.hasPendingBindings()
                || dialpadContainer.hasPendingBindings() || holdButton.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (18 == variableId) {
            setViewModel((CallViewModel) variable);
        } else if (5 == variableId) {
            setCallDetails((AudioRouteHelper) variable);
        } else if (19 == variableId) {
            setCallState((CallTransferManager) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable CallViewModel viewModel) {
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setCallDetails(@Nullable AudioRouteHelper callDetails) {
        this.callDetails = callDetails;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setCallState(@Nullable CallTransferManager callState) {
        this.callState = callState;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    /** Any change of the view model rebinds the screen. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x9L) != 0) {
            muteButton.setPresenter(viewModel);
            keypadButton.setPresenter(viewModel);
            holdButton.setCallViewModel(viewModel);
            dialpadContainer.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            keypadButton.setImageLoader(callDetails);
            holdButton.setCallState(callDetails);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            keypadButton.setCallActions(callState);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // The keypad and the call controls take turns: the keypad shows while the model asks
            // for it.
            boolean dialpadVisible = viewModel != null && viewModel.isDialpadVisible();
            dialpadContainer.getRoot().setVisibility(dialpadVisible ? View.VISIBLE : View.GONE);
            keypadButton.getRoot().setVisibility(dialpadVisible ? View.GONE : View.VISIBLE);
        }
        executeBindingsOn(muteButton);
        executeBindingsOn(endCallButton);
        executeBindingsOn(keypadButton);
        executeBindingsOn(dialpadContainer);
        executeBindingsOn(holdButton);
    }
}
