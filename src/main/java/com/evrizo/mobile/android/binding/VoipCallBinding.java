/*
 * Binds the call screen. CallViewModel decides whether the action frame and the chevron are
 * visible, a resource color picks the chevron drawable, and four click listeners send accept,
 * decline, status and chevron taps to the view model. The view model is registered in observable
 * slot 0, so its change notifications reach onFieldChange, set bit 0x1 and lead to a rebind
 * without the setter being called again. Bits 0x1 (view model), 0x2 (call state) and 0x4 (all)
 * drive executeBindings: the drawable and listeners change only on full invalidation, and
 * visibilities change whenever mask 0x5 matches.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.ViewUtils;

public class VoipCallBinding extends VoipCallBaseBinding  implements com.evrizo.mobile.android.view.click.PositionClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * actionframe in slot 6 is mapped by id only; it becomes frameLayout, which gets no binding
     * and keeps its tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.actionframe, 6);
    }
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout container;
    /**
     * Field numbers differ from source ids: listener1 carries id 1 (accept), listener2 id 4
     * (chevron), listener3 id 2 (decline) and listener4 id 3 (status text).
     */
    @Nullable
    private final android.view.View.OnClickListener mClickListener1;
    @Nullable
    private final android.view.View.OnClickListener mClickListener2;
    @Nullable
    private final android.view.View.OnClickListener mClickListener3;
    @Nullable
    private final android.view.View.OnClickListener mClickListener4;

    public VoipCallBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private VoipCallBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing 2 reserves observable slots 0 and 1, the two slots onFieldChange handles.
        super(bindingComponent, root, 2
            , (android.widget.FrameLayout) bindings[6]
            , (FloatingActionButton) bindings[1]
            , (FloatingActionButton) bindings[2]
            , (RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            );
        this.acceptButton.setTag(null);
        this.declineButton.setTag(null);
        this.actionFrame.setTag(null);
        this.statusText.setTag(null);
        this.chevronIcon.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        // listeners
        mClickListener1 = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 1);
        mClickListener2 = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 4);
        mClickListener3 = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 2);
        mClickListener4 = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCallViewModel(@Nullable com.evrizo.mobile.android.ui.voip.CallViewModel CallViewModel) {
        // Registers the new view model in slot 0 before storing it, so later changes on it are
        // routed to onFieldChange.
        updateRegistration(0, CallViewModel);
        this.callViewModel = CallViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 2 is the only id setVariable accepts, matching this notification.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setCallState(@Nullable com.evrizo.mobile.android.ui.voip.AudioRouteHelper CallState) {
        this.callState = CallState;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id other than 2 returns false.
        if (2 == variableId) {
            setCallViewModel((com.evrizo.mobile.android.ui.voip.CallViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 belongs to the view model and slot 1 to the call state; unknown slots return
        // false, which causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeCallViewModel((com.evrizo.mobile.android.ui.voip.CallViewModel) object, fieldId);
            case 1 :
                return onChangeCallState((com.evrizo.mobile.android.ui.voip.AudioRouteHelper) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCallViewModel(com.evrizo.mobile.android.ui.voip.CallViewModel CallViewModel, int fieldId) {
        // Only fieldId 0 marks the view model dirty. For example, a notification with fieldId 0
        // sets 0x1; since 0x1 & 0x5 is nonzero, the next pass recomputes both visibilities.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCallState(com.evrizo.mobile.android.ui.voip.AudioRouteHelper CallState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evrizo.mobile.android.ui.voip.CallViewModel callViewModel = this.callViewModel;

        int callViewModelCheverVisibleInt4Int0 = 0;
        boolean callViewModelShowControls = false;
        int callViewModelShowControlsInt8Int0 = 0;
        boolean callViewModelCheverVisible = false;

        // The dark-color test runs only on full invalidation; bits 0x80 and 0x100 record its
        // outcome, and the same test runs again below when the drawable is chosen.
        if ((dirtyFlags & 0x4L) != 0) {
            if(ViewUtils.isDarkColor(getColorFromResource(this.chevronIcon, R.color.voip_background))) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }
        // A null view model leaves both booleans false, so the action frame gets 8 (GONE) and the
        // chevron 4 (INVISIBLE), which keeps the chevron's space.
        if ((dirtyFlags & 0x5L) != 0) {

            if (callViewModel != null) {
                // read callViewModel.isShowControls()
                callViewModelShowControls = callViewModel.isShowControls();
                // read callViewModel.isCheverVisible()
                callViewModelCheverVisible = callViewModel.isCheverVisible();
            }
        if((dirtyFlags & 0x5L) != 0) {
            if(callViewModelShowControls) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }
        if((dirtyFlags & 0x5L) != 0) {
            if(callViewModelCheverVisible) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
                // read callViewModel.isShowControls() ? View.VISIBLE : View.GONE
                callViewModelShowControlsInt8Int0 = callViewModelShowControls ? 0 : 8;
                // read callViewModel.isCheverVisible() ? View.VISIBLE : View.INVISIBLE
                callViewModelCheverVisibleInt4Int0 = callViewModelCheverVisible ? 0 : 4;
        }

        // Each view gets the listener whose source id matches the case in onPositionClick: accept
        // 1, decline 2, status 3, chevron 4.
        if ((dirtyFlags & 0x4L) != 0) {

                this.acceptButton.setOnClickListener(mClickListener1);
                this.declineButton.setOnClickListener(mClickListener3);
                this.statusText.setOnClickListener(mClickListener4);
                this.chevronIcon.setOnClickListener(mClickListener2);
                // light chevron on a dark background, dark chevron otherwise
                ImageViewBindingAdapter.setImageDrawable(this.chevronIcon, ViewUtils.isDarkColor(getColorFromResource(this.chevronIcon, R.color.voip_background))?getDrawableFromResource(this.chevronIcon
                , R.drawable.ic_voip_chevron_up_w):getDrawableFromResource(this.chevronIcon, R.drawable.ic_voip_chevron_up_b));
        }
        // Runs for a view model change or a full invalidation, since 0x5 covers both bits.
        if ((dirtyFlags & 0x5L) != 0) {

                this.actionFrame.setVisibility(callViewModelShowControlsInt8Int0);
                this.chevronIcon.setVisibility(callViewModelCheverVisibleInt4Int0);
        }
    }
    // callback impls
    @Override
    public final void onPositionClick(int sourceId , android.view.View view) {
        // callViewModel != null
        boolean callViewModelJavaLangObjectNull = false;
        com.evrizo.mobile.android.ui.voip.CallViewModel callViewModel = null;

        // Each case reads the field afresh and does nothing when no view model is set. Accept
        // passes the root view's context, status passes false and chevron passes true; other ids
        // are ignored.
        switch(sourceId) {
            case 1: {
                callViewModel = this.callViewModel;

                callViewModelJavaLangObjectNull = (callViewModel) != (null);
                if (callViewModelJavaLangObjectNull) {

                    callViewModel.onAcceptClick(getRoot().getContext());
                }
                break;
            }
            case 2: {
                callViewModel = this.callViewModel;

                callViewModelJavaLangObjectNull = (callViewModel) != (null);
                if (callViewModelJavaLangObjectNull) {

                    callViewModel.onDeclineClick();
                }
                break;
            }
            case 3: {
                callViewModel = this.callViewModel;

                callViewModelJavaLangObjectNull = (callViewModel) != (null);
                if (callViewModelJavaLangObjectNull) {

                    callViewModel.onStatusClick(false);
                }
                break;
            }
            case 4: {
                callViewModel = this.callViewModel;

                callViewModelJavaLangObjectNull = (callViewModel) != (null);
                if (callViewModelJavaLangObjectNull) {

                    callViewModel.onChevronClick(true);
                }
                break;
            }
        }
    }
}
