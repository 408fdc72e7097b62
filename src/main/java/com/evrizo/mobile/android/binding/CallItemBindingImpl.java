package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds voip_second_call_row: the panel (slot 1, by id), the name and state of the call (slots 2
 * and 3), the timer (slot 4) and the photo (slot 5, by id). Bit 0x1 marks a new call, 0x2 a full
 * rebind.
 */
public class CallItemBindingImpl extends CallItemBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.call_panel_two, 1);
        sViewsWithIds.put(R.id.photo, 5);
    }

    private long mDirtyFlags = -1;

    public CallItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private CallItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RelativeLayout) bindings[1], (Chronometer) bindings[4],
                (CircleImageView) bindings[5], (TextView) bindings[2], (TextView) bindings[3]);
        ((View) bindings[0]).setTag(null);
        this.nameText.setTag(null);
        this.stateText.setTag(null);
        this.chronometer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (10 == variableId) {
            setCall((Call) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setCall(@Nullable Call call) {
        this.call = call;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Call call = this.call;
        if ((dirtyFlags & 0x3L) != 0) {
            String name = call == null ? null : (TextUtils.isEmpty(call.getRemotePartyDisplayName()) ? call.getRemotePartyDisplayNumber() : call.getRemotePartyDisplayName());
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, name);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.stateText, call == null ? null : new CallViewModel().getStateString(call, getRoot().getContext()));
        }
    }
}
