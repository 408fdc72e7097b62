/*
 * Binds the call-control buttons and rows to three observed objects and one plain view, and routes
 * seven button clicks back to them. Setters and change callbacks only set bits in dirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock, calls into
 * the variables only for the bits that are set, and applies the results to the views. Bit 0x1
 * stands for callActions, 0x2 for presenter, 0x4 for imageLoader, 0x8 for avatar and 0x10 for a
 * full refresh. Clicks reach onPositionClick through PositionClickListener, which reads the fields
 * at click time.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.ViewUtils;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallManager;
import com.evrizo.mobile.android.ui.voip.CallTransferManager;
import com.evrizo.mobile.android.ui.voip.CallViewModel;
import com.evrizo.mobile.android.view.click.PositionClickListener;

/**
 * Serves as the callback for its own PositionClickListeners, so the id given to each listener
 * picks a case in onPositionClick.
 */
public class CallControlsBindingImpl extends CallControlsBinding implements PositionClickListener.ClickCallback {

    /**
     * There are no included layouts, so mapBindings resolves only this layout's own views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists the views that are found by id rather than by binding tag, with their slots in the
     * bindings array (11 to 15). Slots 1 to 10 hold tagged views and slot 0 holds the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.mute, 11);
        sViewsWithIds.put(R.id.keypad, 12);
        sViewsWithIds.put(R.id.speaker, 13);
        sViewsWithIds.put(R.id.speaker_text, 14);
        sViewsWithIds.put(R.id.transfer, 15);
    }

    /**
     * These are private handles for slots 0, 2, 5, 7, 9 and 10, which the base class does not
     * expose.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final ImageView transferButton;
    @NonNull
    private final ImageView keypadButton;
    @NonNull
    private final ImageView addButton;
    @NonNull
    private final ImageView holdButton;
    @NonNull
    private final ImageView swapButton;
    /**
     * The listeners are created once in the constructor and reused on every binding pass.
     */
    @Nullable
    private final View.OnClickListener onAddClick;
    @Nullable
    private final View.OnClickListener onTransferClick;
    @Nullable
    private final View.OnClickListener onKeypadClick;
    @Nullable
    private final View.OnClickListener onHoldClick;
    @Nullable
    private final View.OnClickListener onSpeakerClick;
    @Nullable
    private final View.OnClickListener onSwapClick;
    @Nullable
    private final View.OnClickListener onMuteClick;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces that with 0x10
     * before any binding pass runs.
     */
    private long dirtyFlags = -1L;

    /**
     * Looks up all 16 views of the layout once; each array index is the slot that the private
     * constructor casts from.
     */
    public CallControlsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private CallControlsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Base-class fields are filled by slot index. speakerRow gets slot 12 (R.id.keypad above),
        // keypadRow slot 11 (R.id.mute), holdRow slot 13 (R.id.speaker), speakerText slot 14
        // (R.id.speaker_text) and endCallRow slot 15 (R.id.transfer). The 3 is the number of
        // observable slots the setters register.
        super(bindingComponent, root, 3, (LinearLayout) bindings[4], (LinearLayout) bindings[6], (LinearLayout) bindings[12], (LinearLayout) bindings[11], (ImageView) bindings[1], (LinearLayout) bindings[13], (ImageView) bindings[3], (TextView) bindings[14], (LinearLayout) bindings[8], (LinearLayout) bindings[15]);
        // Views found through their layout binding tags have those tags cleared once they are
        // resolved.
        this.topControls.setTag(null);
        this.bottomControls.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.transferButton = (ImageView) bindings[10];
        this.transferButton.setTag(null);
        this.keypadButton = (ImageView) bindings[2];
        this.keypadButton.setTag(null);
        this.addButton = (ImageView) bindings[5];
        this.addButton.setTag(null);
        this.holdButton = (ImageView) bindings[7];
        this.holdButton.setTag(null);
        this.swapButton = (ImageView) bindings[9];
        this.swapButton.setTag(null);
        this.muteButton.setTag(null);
        this.speakerButton.setTag(null);
        this.transferRow.setTag(null);
        // Stores this binding on the root view, so the binding can be retrieved from that view
        // later.
        setRootTag(root);
        // Each listener carries a fixed id that onPositionClick switches on: 1 mute, 2 keypad, 3
        // speaker, 4 add, 5 hold, 6 swap and 7 transfer.
        this.onAddClick = new PositionClickListener(this, 4);
        this.onTransferClick = new PositionClickListener(this, 7);
        this.onKeypadClick = new PositionClickListener(this, 2);
        this.onHoldClick = new PositionClickListener(this, 5);
        this.onSpeakerClick = new PositionClickListener(this, 3);
        this.onSwapClick = new PositionClickListener(this, 6);
        this.onMuteClick = new PositionClickListener(this, 1);
        // Schedules the first pass. That pass runs with 0x10, which is where the button
        // backgrounds and most of the click listeners get attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is part of each of the 0x11, 0x12 and 0x14 masks, so this single bit makes the
            // next pass recompute every view. Assigning instead of ORing drops only 0x8, and no
            // block reads that bit.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true while any bit remains for executeBindings to consume.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPresenter(@Nullable CallViewModel presenter) {
        // Moves the observation in slot 1 from the old presenter to the new one. Later
        // notifications from the new presenter then reach onFieldChange with localFieldId 1.
        updateRegistration(1, presenter);
        this.presenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Tells observers that variable id 2 changed; setVariable maps the same id back to this
        // setter.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setImageLoader(@Nullable AudioRouteHelper imageLoader) {
        // Slot 2 observes imageLoader, and bit 0x4 drives the speakerButton background.
        updateRegistration(2, imageLoader);
        this.imageLoader = imageLoader;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setAvatar(@Nullable ImageView avatar) {
        // avatar is not registered for observation, and bit 0x8 feeds no block in executeBindings.
        // The value is read only when the speaker button is clicked.
        this.avatar = avatar;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setCallActions(@Nullable CallTransferManager callActions) {
        // Slot 0 observes callActions. Bit 0x1 drives the visibility of the rows, the transferRow
        // alpha and whether swapButton is clickable.
        updateRegistration(0, callActions);
        this.callActions = callActions;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (2 == variableId) {
            setPresenter((CallViewModel) variable);
            return true;
        }
        if (20 == variableId) {
            setImageLoader((AudioRouteHelper) variable);
            return true;
        }
        if (15 == variableId) {
            setAvatar((ImageView) variable);
            return true;
        }
        if (19 == variableId) {
            setCallActions((CallTransferManager) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onCallActionsChanged((CallTransferManager) object, fieldId);
            case 1:
                return onPresenterChanged((CallViewModel) object, fieldId);
            case 2:
                return onImageLoaderChanged((AudioRouteHelper) object, fieldId);
        }
        return false;
    }

    /**
     * All three change handlers follow the same rule. Only fieldId 0 marks the variable's bit; a
     * notification for any other field id returns false and refreshes nothing.
     */
    private boolean onCallActionsChanged(CallTransferManager callActions, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onPresenterChanged(CallViewModel Presenter, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onImageLoaderChanged(AudioRouteHelper ImageLoader, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A setter that runs during this pass
        // therefore marks a fresh bit for the next pass instead of having it lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Each variable is read into a local once, so the whole pass works from the same values.
        ImageView avatar = this.avatar;
        boolean callActionsHasConnectedCallCallActionsGetRootGetContext = false;
        float transferRowCallActionsHasConnectedCallCallActionsGetRootGetContextFloat = 0;
        CallTransferManager callActions = this.callActions;
        boolean callActionsHasMultipleCallsCallActionsGetRootGetContext = false;
        boolean callActionsIsIncomingLimitReachedCallActionsGetRootGetContext = false;
        int transferRowCallActionsIsIncomingLimitReachedCallActionsGetRootGetContextAndroidViewViewGONEAndHoldButtonAndroidViewViewGONEAndHoldRowAndroidViewViewVISIBLEAndAddRowAndroidViewViewGONE = 0;
        CallViewModel callPresenter = presenter;
        int transferButtonIsDarkColorViewUtilsGetColorTransferButtonR_color_voip_backgroundVoip_control_transfer_wVoip_control_transfer_b = 0;
        AudioRouteHelper avatarLoader = imageLoader;
        int keypadButtonIsDarkColorViewUtilsGetColorKeypadButtonR_color_voip_backgroundVoip_control_keypad_wVoip_control_keypad_b = 0;
        int addButtonIsDarkColorViewUtilsGetColorAddButtonR_color_voip_backgroundVoip_control_add_wVoip_control_add_b = 0;
        int holdButtonIsDarkColorViewUtilsGetColorHoldButtonR_color_voip_backgroundVoip_control_hold_wVoip_control_hold_b = 0;
        int transferRowCallActionsHasMultipleCallsCallActionsGetRootGetContextAndroidViewViewGONEAndKeypadRowAndroidViewViewVISIBLE = 0;
        int bottomControlsCallActionsHasMultipleCallsCallActionsGetRootGetContextAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
        int swapButtonIsDarkColorViewUtilsGetColorSwapButtonR_color_voip_backgroundVoip_control_swap_wVoip_control_swap_b = 0;
        int muteButtonIsDarkColorViewUtilsGetColorMuteButtonR_color_voip_backgroundVoip_control_mute_wVoip_control_mute_b = 0;
        boolean callPresenterIsMute = false;
        boolean booleanHoldButtonIsSelected = false;
        Drawable avatarLoaderGetImageDrawableGetRootGetContext = null;

        // 0x1f covers all five input bits, and with none of them set nothing is computed.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Entered for 0x1 (new or changed callActions) or 0x10 (invalidateAll), and all three
            // queries use the root view's context. If callActions is null, the booleans stay
            // false. That gives topControls VISIBLE, bottomControls VISIBLE, transferRow GONE at
            // alpha 0.6, and a swapButton that is not clickable.
            if ((dirtyFlags & 0x11L) != 0) {

                if (callActions != null) {
                    // read callActions.hasMultipleCalls(getRoot().getContext())
                    callActionsHasMultipleCallsCallActionsGetRootGetContext = callActions.hasMultipleCalls(getRoot().getContext());
                    // read callActions.isIncomingLimitReached(getRoot().getContext())
                    callActionsIsIncomingLimitReachedCallActionsGetRootGetContext = callActions.isIncomingLimitReached(getRoot().getContext());
                    // read callActions.hasConnectedCall(getRoot().getContext())
                    callActionsHasConnectedCallCallActionsGetRootGetContext = callActions.hasConnectedCall(getRoot().getContext());
                }
                if ((dirtyFlags & 0x11L) != 0) {
                    if (callActionsHasMultipleCallsCallActionsGetRootGetContext) {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x11L) != 0) {
                    if (callActionsIsIncomingLimitReachedCallActionsGetRootGetContext) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                if ((dirtyFlags & 0x11L) != 0) {
                    if (callActionsHasConnectedCallCallActionsGetRootGetContext) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }


                // read callActions.hasMultipleCalls(getRoot().getContext()) ? View.VISIBLE : View.GONE
                transferRowCallActionsHasMultipleCallsCallActionsGetRootGetContextAndroidViewViewGONEAndKeypadRowAndroidViewViewVISIBLE = ((callActionsHasMultipleCallsCallActionsGetRootGetContext) ? (View.VISIBLE) : (View.GONE));
                // read callActions.hasMultipleCalls(getRoot().getContext()) ? View.GONE : View.VISIBLE
                bottomControlsCallActionsHasMultipleCallsCallActionsGetRootGetContextAndroidViewViewGONEAndroidViewViewVISIBLE = ((callActionsHasMultipleCallsCallActionsGetRootGetContext) ? (View.GONE) : (View.VISIBLE));
                // read callActions.isIncomingLimitReached(getRoot().getContext()) ? View.GONE : View.VISIBLE
                transferRowCallActionsIsIncomingLimitReachedCallActionsGetRootGetContextAndroidViewViewGONEAndHoldButtonAndroidViewViewGONEAndHoldRowAndroidViewViewVISIBLEAndAddRowAndroidViewViewGONE = ((callActionsIsIncomingLimitReachedCallActionsGetRootGetContext) ? (View.GONE) : (View.VISIBLE));
                // read callActions.hasConnectedCall(getRoot().getContext()) ? 1.0f : 0.6f
                transferRowCallActionsHasConnectedCallCallActionsGetRootGetContextFloat = ((callActionsHasConnectedCallCallActionsGetRootGetContext) ? (1.0f) : (0.6f));
            }
            // Entered for 0x2 or 0x10. With a null presenter, mute and hold stay false, so both
            // buttons show as not selected.
            if ((dirtyFlags & 0x12L) != 0) {

                if (callPresenter != null) {
                    // read presenter.isMute()
                    callPresenterIsMute = callPresenter.isMute();
                    // read presenter.isOnHold()
                    booleanHoldButtonIsSelected = callPresenter.isOnHold();
                }
                if ((dirtyFlags & 0x12L) != 0) {
                    if (callPresenterIsMute) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
            }
            // Entered for 0x4 or 0x10. With a null imageLoader the drawable stays null, and
            // speakerButton's background is cleared.
            if ((dirtyFlags & 0x14L) != 0) {

                if (avatarLoader != null) {
                    // read avatarLoader.getImageDrawable(getRoot().getContext())
                    avatarLoaderGetImageDrawableGetRootGetContext = avatarLoader.getImageDrawable(getRoot().getContext());
                }
            }
            // Only invalidateAll sets 0x10, so the six backgrounds follow R.color.voip_background
            // as it was read then, and no setter recomputes them. Each button gets its _w drawable
            // when ViewUtils.isDarkColor reports that color as dark, and its _b drawable
            // otherwise.
            if ((dirtyFlags & 0x10L) != 0) {


                // read ViewUtils.isDarkColor(getColorFromResource(transferButton, R.color.voip_background))
                transferButtonIsDarkColorViewUtilsGetColorTransferButtonR_color_voip_backgroundVoip_control_transfer_wVoip_control_transfer_b = ViewUtils.isDarkColor(getColorFromResource(this.transferButton, R.color.voip_background)) ? R.drawable.voip_control_transfer_w : R.drawable.voip_control_transfer_b;

                // read ViewUtils.isDarkColor(getColorFromResource(keypadButton, R.color.voip_background))
                keypadButtonIsDarkColorViewUtilsGetColorKeypadButtonR_color_voip_backgroundVoip_control_keypad_wVoip_control_keypad_b = ViewUtils.isDarkColor(getColorFromResource(this.keypadButton, R.color.voip_background)) ? R.drawable.voip_control_keypad_w : R.drawable.voip_control_keypad_b;

                // read ViewUtils.isDarkColor(getColorFromResource(addButton, R.color.voip_background))
                addButtonIsDarkColorViewUtilsGetColorAddButtonR_color_voip_backgroundVoip_control_add_wVoip_control_add_b = ViewUtils.isDarkColor(getColorFromResource(this.addButton, R.color.voip_background)) ? R.drawable.voip_control_add_w : R.drawable.voip_control_add_b;

                // read ViewUtils.isDarkColor(getColorFromResource(holdButton, R.color.voip_background))
                holdButtonIsDarkColorViewUtilsGetColorHoldButtonR_color_voip_backgroundVoip_control_hold_wVoip_control_hold_b = ViewUtils.isDarkColor(getColorFromResource(this.holdButton, R.color.voip_background)) ? R.drawable.voip_control_hold_w : R.drawable.voip_control_hold_b;

                // read ViewUtils.isDarkColor(getColorFromResource(swapButton, R.color.voip_background))
                swapButtonIsDarkColorViewUtilsGetColorSwapButtonR_color_voip_backgroundVoip_control_swap_wVoip_control_swap_b = ViewUtils.isDarkColor(getColorFromResource(this.swapButton, R.color.voip_background)) ? R.drawable.voip_control_swap_w : R.drawable.voip_control_swap_b;

                // read ViewUtils.isDarkColor(getColorFromResource(muteButton, R.color.voip_background))
                muteButtonIsDarkColorViewUtilsGetColorMuteButtonR_color_voip_backgroundVoip_control_mute_wVoip_control_mute_b = ViewUtils.isDarkColor(getColorFromResource(this.muteButton, R.color.voip_background)) ? R.drawable.voip_control_mute_w : R.drawable.voip_control_mute_b;
            }
        }


        // The selected state comes from the presenter's isOnHold and isMute. The click handlers
        // read the same getters to decide which way to toggle.
        if ((dirtyFlags & 0x12L) != 0) {

            this.holdButton.setSelected(booleanHoldButtonIsSelected);
            this.muteButton.setSelected(callPresenterIsMute);
        }
        // speakerButton gets its background from imageLoader here, and its click listener in the
        // 0x10 block below.
        if ((dirtyFlags & 0x14L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.speakerButton, avatarLoaderGetImageDrawableGetRootGetContext);
        }
        // Every button except swapButton gets its click listener here, so listeners are reattached
        // only when invalidateAll runs.
        if ((dirtyFlags & 0x10L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.transferButton, getDrawableFromResource(this.transferButton, transferButtonIsDarkColorViewUtilsGetColorTransferButtonR_color_voip_backgroundVoip_control_transfer_wVoip_control_transfer_b));
            this.transferButton.setOnClickListener(onTransferClick);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.keypadButton, getDrawableFromResource(this.keypadButton, keypadButtonIsDarkColorViewUtilsGetColorKeypadButtonR_color_voip_backgroundVoip_control_keypad_wVoip_control_keypad_b));
            this.keypadButton.setOnClickListener(onKeypadClick);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.addButton, getDrawableFromResource(this.addButton, addButtonIsDarkColorViewUtilsGetColorAddButtonR_color_voip_backgroundVoip_control_add_wVoip_control_add_b));
            this.addButton.setOnClickListener(onAddClick);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.holdButton, getDrawableFromResource(this.holdButton, holdButtonIsDarkColorViewUtilsGetColorHoldButtonR_color_voip_backgroundVoip_control_hold_wVoip_control_hold_b));
            this.holdButton.setOnClickListener(onHoldClick);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.swapButton, getDrawableFromResource(this.swapButton, swapButtonIsDarkColorViewUtilsGetColorSwapButtonR_color_voip_backgroundVoip_control_swap_wVoip_control_swap_b));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.muteButton, getDrawableFromResource(this.muteButton, muteButtonIsDarkColorViewUtilsGetColorMuteButtonR_color_voip_backgroundVoip_control_mute_wVoip_control_mute_b));
            this.muteButton.setOnClickListener(onMuteClick);
            this.speakerButton.setOnClickListener(onSpeakerClick);
        }
        // Example: callActions reports hasMultipleCalls true, isIncomingLimitReached false and
        // hasConnectedCall false. Then topControls is VISIBLE, bottomControls is GONE, transferRow
        // is VISIBLE at alpha 0.6, and swapButton is set not clickable.
        if ((dirtyFlags & 0x11L) != 0) {

            this.topControls.setVisibility(transferRowCallActionsIsIncomingLimitReachedCallActionsGetRootGetContextAndroidViewViewGONEAndHoldButtonAndroidViewViewGONEAndHoldRowAndroidViewViewVISIBLEAndAddRowAndroidViewViewGONE);
            this.bottomControls.setVisibility(bottomControlsCallActionsHasMultipleCallsCallActionsGetRootGetContextAndroidViewViewGONEAndroidViewViewVISIBLE);
            // the swap button is only clickable while a call is connected
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.swapButton, onSwapClick, callActionsHasConnectedCallCallActionsGetRootGetContext);
            this.transferRow.setVisibility(transferRowCallActionsHasMultipleCallsCallActionsGetRootGetContextAndroidViewViewGONEAndKeypadRowAndroidViewViewVISIBLE);
            // setAlpha exists only from API level 11, so older builds keep the default alpha.
            if (getBuildSdkInt() >= 11) {
                this.transferRow.setAlpha(transferRowCallActionsHasConnectedCallCallActionsGetRootGetContextFloat);
            }
        }
    }

    @Override
    public final void onPositionClick(int flag, View callback) {
        switch (flag) {

            // Reads isMute at click time and calls the opposite. The button's selected state
            // follows only after the presenter notifies with field id 0, or after another rebind.
            case 1: {

                // presenter != null
                boolean presenterJavaLangObjectNull1 = false;
                // presenter
                CallViewModel presenter1 = presenter;
                // presenter != null
                presenterJavaLangObjectNull1 = presenter1 != null;

                if (presenterJavaLangObjectNull1) {
                    if (presenter1.isMute()) {
                        presenter1.unmute();
                    } else {
                        presenter1.mute();
                    }
                }
                break;
            }
            // Asks the presenter to show the keypad, passing true.
            case 2: {

                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                CallViewModel presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = presenter != null;

                if (presenterJavaLangObjectNull) {
                    presenter.showKeypad(true);
                }
                break;
            }
            // Passes the root context and the avatar field to imageLoader.toggleSpeaker; avatar
            // may be null and is not checked here.
            case 3: {

                ImageView avatarImageLoaderPresenterAvatar = avatar;

                AudioRouteHelper imageLoaderPresenterAvatarLoader = imageLoader;

                // imageLoader != null
                boolean imageLoaderJavaLangObjectNull = false;
                // imageLoader != null
                imageLoaderJavaLangObjectNull = (imageLoaderPresenterAvatarLoader) != (null);

                if (imageLoaderJavaLangObjectNull) {
                    imageLoaderPresenterAvatarLoader.toggleSpeaker(getRoot().getContext(), avatarImageLoaderPresenterAvatar);
                }
                break;
            }
            // Calls presenter.addCall(true) when a presenter is set.
            case 4: {

                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                CallViewModel presenterPresenterAdd = presenter;
                // presenter != null
                presenterJavaLangObjectNull = presenterPresenterAdd != null;

                if (presenterJavaLangObjectNull) {
                    presenterPresenterAdd.addCall(true);
                }
                break;
            }
            // Follows the same pattern as mute: isOnHold decides between unhold and hold.
            case 5: {

                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                CallViewModel presenterOnHold = presenter;
                // presenter != null
                presenterJavaLangObjectNull = presenterOnHold != null;

                if (presenterJavaLangObjectNull) {
                    if (presenterOnHold.isOnHold()) {
                        presenterOnHold.unhold();
                    } else {
                        presenterOnHold.hold();
                    }
                }
                break;
            }
            // onSwapClick resumes a call through callActions. swapButton is clickable only when
            // hasConnectedCall was true at the last 0x11 pass.
            case 6: {


                // callActions != null
                boolean callActionsJavaLangObjectNull = false;
                // callActions
                CallTransferManager callActions = this.callActions;
                // callActions != null
                callActionsJavaLangObjectNull = (callActions) != (null);

                if (callActionsJavaLangObjectNull) {
                    // callActions.resumeCall(getRoot().getContext())
                    callActions.resumeCall(getRoot().getContext());
                }
                break;
            }
            // Transfer: with two calls callActions transfers the first to the second, with one the
            // presenter opens the dialer for the call to transfer to.
            case 7: {
                // The check is greater than one, so two or more calls take this branch. With a
                // null callActions the code falls through to the presenter path, even when several
                // calls exist.
                if (callActions != null && CallManager.getInstance().getCalls2(getRoot().getContext()).size() > 1) {
                    callActions.transferActiveCalls(getRoot().getContext());
                    break;
                }


                // presenter != null
                boolean presenterJavaLangObjectNull2 = false;
                // presenter
                CallViewModel presenter2 = presenter;
                // presenter != null
                presenterJavaLangObjectNull2 = presenter2 != null;

                if (presenterJavaLangObjectNull2) {
                    // presenter.transferCall(getRoot().getContext())
                    presenter2.transferCall(getRoot().getContext());
                }
                break;
            }
        }
    }
}
