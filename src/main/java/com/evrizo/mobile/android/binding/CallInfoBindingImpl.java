/*
 * Binds a call and a presenter into the call-info views: the caller's name, a state text with its
 * visibility, and a timer shown only while the call is connected. Setters mark dirty bits (0x1
 * presenter, 0x2 call, 0x4 invalidateAll) and request a rebind, and executeBindings consumes those
 * bits. The timer depends on the call alone, while the texts come from the presenter, which is
 * passed the call. Only the presenter is observed, so changes inside a Call appear only after
 * setCall or invalidateAll.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallInfoBindingImpl extends CallInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.call_info, 4);
        sViewsWithIds.put(R.id.photo, 5);
    }

    private long dirtyFlags = -1L;

    public CallInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private CallInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order is 3 timer, 4 callInfoLayout, 0 photoFrame, 5 photo, 2 stateText and 1
        // nameText. The 1 is the single observable slot, which the presenter uses.
        super(bindingComponent, root, 1, (Chronometer) bindings[3], (RelativeLayout) bindings[4], (FrameLayout) bindings[0], (CircleImageView) bindings[5], (TextView) bindings[2], (TextView) bindings[1]);
        this.callTimer.setTag(null);
        this.photoFrame.setTag(null);
        this.stateText.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 falls inside both the 0x6 and 0x7 masks, so this bit alone makes the next pass
            // recompute every view.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPresenter(@Nullable CallViewModel presenter) {
        // Registers the presenter in slot 0, so its notifications reach onFieldChange.
        updateRegistration(0, presenter);
        this.presenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setCall(@Nullable Call call) {
        // The call is not registered for observation, so only this setter or invalidateAll
        // refreshes the timer.
        this.call = call;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 21 and 10 match the ids the setters pass to notifyPropertyChanged; any other id
        // returns false.
        if (21 == variableId) {
            setPresenter((CallViewModel) variable);
            return true;
        }
        if (10 == variableId) {
            setCall((Call) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onPresenterChanged((CallViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onPresenterChanged(CallViewModel Presenter, int fieldId) {
        // Only fieldId 0 marks bit 0x1; other field ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a setter that runs during the pass
        // schedules another one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String callPresenterGetStateStringPresenterCallCallAndroidContentContext = null;
        int callCallCallStatesConnectedCallCallTimerAndroidViewViewGONEAndStateTextAndroidViewViewGONE = 0;
        String callPresenterGetNameStringPresenterCall = null;
        boolean booleancallPresenterShowState = false;
        int stateTextAndroidViewViewVISIBLE = 0;
        CallViewModel callPresenter = presenter;
        Call call = this.call;

        if ((dirtyFlags & 0x7L) != 0) {


            // Entered for a new call (0x2) or for invalidateAll (0x4). A null call gives a null
            // state, which never equals Connected, so the timer goes GONE.
            if ((dirtyFlags & 0x6L) != 0) {


                    // read call.CallState == Call.CallStates.Connected
                    boolean callCallCallStatesConnected = (call != null ? call.getCallState() : null) == Call.CallStates.Connected;
                if ((dirtyFlags & 0x6L) != 0) {
                    if (callCallCallStatesConnected) {
                        dirtyFlags |= 0x10L;
                    } else {
                        dirtyFlags |= 0x8L;
                    }
                }


                    // read call.CallState == Call.CallStates.Connected ? View.VISIBLE : View.GONE
                    callCallCallStatesConnectedCallCallTimerAndroidViewViewGONEAndStateTextAndroidViewViewGONE = ((callCallCallStatesConnected) ? (View.VISIBLE) : (View.GONE));
            }
            // Runs whenever any bit is set, including a call change on its own, because all three
            // presenter results depend on the call; the call passed may be null. With a null
            // presenter, both texts are null and showState stays false, which hides stateText.
            if (callPresenter != null) {
                // read presenter.getStateString(call, getRoot().getContext())
                callPresenterGetStateStringPresenterCallCallAndroidContentContext = callPresenter.getStateString(call, getRoot().getContext());
                // read presenter.showState(call)
                booleancallPresenterShowState = callPresenter.showState(call);
                // read presenter.getName(call)
                callPresenterGetNameStringPresenterCall = callPresenter.getName(call);
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (booleancallPresenterShowState) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }


                // read presenter.showState(call) ? View.VISIBLE : View.GONE
                stateTextAndroidViewViewVISIBLE = ((booleancallPresenterShowState) ? (View.VISIBLE) : (View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {

            // Example: a call in state Connected gives VISIBLE, and any other state or a null call
            // gives GONE.
            this.callTimer.setVisibility(callCallCallStatesConnectedCallCallTimerAndroidViewViewGONEAndStateTextAndroidViewViewGONE);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Visibility and text are applied together, and the text is set even while the view is
            // hidden.
            this.stateText.setVisibility(stateTextAndroidViewViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.stateText, callPresenterGetStateStringPresenterCallCallAndroidContentContext);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, callPresenterGetNameStringPresenterCall);
        }
    }
}
