/*
 * Concrete binding for an in-call keypad layout. The constructor maps the inflated view tree into
 * a 25-slot array and hands twelve LinearLayouts and the DTMF TextView to AbstractDialerBinding.
 * It keeps the eleven separators locally and builds one position-numbered click listener per key.
 * A 64-bit dirty mask, guarded by synchronizing on this object, records pending work:
 * invalidateAll and setViewModel set bits and request a rebind, and executeBindings later takes
 * and clears the mask. The full pass attaches the listeners and colours the separators. Key clicks
 * come back through onPositionClick, which turns the position into a keypad character for the
 * current view model.
 */
package com.evrizo.mobile.android.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

public  class InCallBindingImpl extends AbstractDialerBinding implements com.evrizo.mobile.android.view.click.PositionClickListener.ClickCallback {

    /**
     * There are no included layouts, so mapBindings resolves only views that belong to this layout
     * itself.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Only the DTMF input is found by resource id, and it lands in slot 24. Slots 0 to 23 are
        // found through the binding tags that the layout compiler puts on the root and on views
        // with expressions.
        sViewsWithIds.put(R.id.incall_dtmf_input, 24);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    /**
     * Separators stay private to this class; on every full pass, executeBindings sets each one's
     * background colour.
     */
    @NonNull
    private final android.view.View separatorBase;
    @NonNull
    private final android.view.View separatorBottom;
    @NonNull
    private final android.view.View separatorCall;
    @NonNull
    private final android.view.View separatorEnd;
    @NonNull
    private final android.view.View separatorKeypad;
    @NonNull
    private final android.view.View separatorLeft;
    @NonNull
    private final android.view.View separatorLower;
    @NonNull
    private final android.view.View separatorMiddle;
    @NonNull
    private final android.view.View separatorRight;
    @NonNull
    private final android.view.View separatorTop;
    @NonNull
    private final android.view.View separatorUpper;
    // keypad listeners
    @Nullable
    private final android.view.View.OnClickListener key10Listener;
    /**
     * Each listener is created once in the constructor and reattached on each full pass. The
     * number in its name is the position it was built with, not the character it types.
     */
    @Nullable
    private final android.view.View.OnClickListener key11Listener;
    @Nullable
    private final android.view.View.OnClickListener key12Listener;
    @Nullable
    private final android.view.View.OnClickListener key1Listener;
    @Nullable
    private final android.view.View.OnClickListener key2Listener;
    @Nullable
    private final android.view.View.OnClickListener key3Listener;
    @Nullable
    private final android.view.View.OnClickListener key4Listener;
    @Nullable
    private final android.view.View.OnClickListener key5Listener;
    @Nullable
    private final android.view.View.OnClickListener key6Listener;
    @Nullable
    private final android.view.View.OnClickListener key7Listener;
    @Nullable
    private final android.view.View.OnClickListener key8Listener;
    @Nullable
    private final android.view.View.OnClickListener key9Listener;

    /**
     * mapBindings walks the root and fills a 25-element array indexed by binding slot, and the
     * private constructor reads it back by index.
     */
    public InCallBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, includes, sViewsWithIds));
    }

    private InCallBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 1 reserves the single observable slot that setViewModel registers in.
        // The odd slots 1 to 23 are the twelve LinearLayouts, passed in the order the base
        // constructor takes them, with 21 first and 19 last. The even slots 2 to 22 are the
        // separators, slot 0 is the root and slot 24 is the DTMF TextView.
        super(bindingComponent, root, 1
        , (android.widget.LinearLayout) bindings[21]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.LinearLayout) bindings[9]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.LinearLayout) bindings[17]
        , (android.widget.LinearLayout) bindings[23]
        , (android.widget.LinearLayout) bindings[19]
        , (android.widget.TextView) bindings[24]
        );
        // Clearing the tags removes the binding tags that mapBindings used to find these views.
        // setRootTag then stores this binding on the root, so DataBindingUtil can look the binding
        // up from the view.
        this.endCallRow.setTag(null);
        this.callRow.setTag(null);
        this.dialerRowA.setTag(null);
        this.zeroRow.setTag(null);
        this.oneRow.setTag(null);
        this.twoRow.setTag(null);
        this.threeRow.setTag(null);
        this.fourRow.setTag(null);
        this.fiveRow.setTag(null);
        this.sixRow.setTag(null);
        this.sevenRow.setTag(null);
        this.eightRow.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.separatorBase = (android.view.View) bindings[8];
        this.separatorBase.setTag(null);
        this.separatorBottom = (android.view.View) bindings[2];
        this.separatorBottom.setTag(null);
        this.separatorCall = (android.view.View) bindings[20];
        this.separatorCall.setTag(null);
        this.separatorEnd = (android.view.View) bindings[22];
        this.separatorEnd.setTag(null);
        this.separatorKeypad = (android.view.View) bindings[18];
        this.separatorKeypad.setTag(null);
        this.separatorLeft = (android.view.View) bindings[4];
        this.separatorLeft.setTag(null);
        this.separatorLower = (android.view.View) bindings[16];
        this.separatorLower.setTag(null);
        this.separatorMiddle = (android.view.View) bindings[14];
        this.separatorMiddle.setTag(null);
        this.separatorRight = (android.view.View) bindings[6];
        this.separatorRight.setTag(null);
        this.separatorTop = (android.view.View) bindings[10];
        this.separatorTop.setTag(null);
        this.separatorUpper = (android.view.View) bindings[12];
        this.separatorUpper.setTag(null);
        setRootTag(root);
        // listeners
        this.key10Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 10);
        this.key11Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 11);
        this.key12Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 12);
        this.key1Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 1);
        this.key2Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 2);
        this.key3Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 3);
        this.key4Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 4);
        this.key5Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 5);
        this.key6Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 6);
        this.key7Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 7);
        this.key8Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 8);
        this.key9Listener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 9);
        // Sets the full-pass bit so that the first executeBindings attaches listeners and colours
        // the separators.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of the mask synchronizes on this object, because setters may run on
        // a different thread from the one executing bindings.
        synchronized (this) {
            // Assigning 0x2 drops any pending 0x1 view-model bit, which changes nothing since
            // executeBindings only acts on 0x2. It also replaces the all-ones value the field
            // starts with.
            mDirtyFlags = 0x2L;
        }
        // requestRebind schedules executeBindings instead of running it here, so several
        // invalidations before the next frame cost a single pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the full-pass bit left by the constructor,
        // until executeBindings clears the mask.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable CallViewModel ViewModel) {
        // Slot 0 is the one slot reserved by localFieldCount 1. Registering moves the change
        // listener from any previous view model to the new one, and passing null just unregisters
        // it.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 0x1 marks the view model dirty, but executeBindings reads no view-model value,
            // so this bit alone changes no view. Clicks pick up the new model because
            // onPositionClick reads the field at the moment of the click.
            mDirtyFlags |= 0x1L;
        }
        // Property id 18 is the same id that setVariable accepts, so observers of this binding are
        // told about the new variable.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This is the generic setter by id, and only id 18 is handled here. Returning false tells
        // the caller that the variable was not applied.
        if (18 == variableId) {
            setViewModel((CallViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the slot registered in setViewModel; no other slot is registered, so
        // any other id returns false.
        switch (localFieldId) {
            case 0: {
                return onChangeViewModel((CallViewModel) object, fieldId);
            }
        }
        return false;
    }
    private boolean onChangeViewModel(CallViewModel ViewModel, int fieldId) {
        // Field id 0 is data binding's id for a change to the whole object, and only that id marks
        // the view model dirty. A change to a single property returns false and requests no
        // rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so bits set by another thread while
        // bindings run are kept for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CallViewModel ViewModel = this.viewModel;

        if((dirtyFlags & 0x2) != 0) {
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorTop, R.color.voip_background))) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorRight, R.color.voip_background))) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorBase, R.color.voip_background))) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorCall, R.color.voip_background))) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorEnd, R.color.voip_background))) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorLeft, R.color.voip_background))) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorKeypad, R.color.voip_background))) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorUpper, R.color.voip_background))) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorMiddle, R.color.voip_background))) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorLower, R.color.voip_background))) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x2) != 0) {
                if (com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorBottom, R.color.voip_background))) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        // Only invalidateAll sets bit 0x2, so this block runs on the first pass and after each
        // full invalidation. Listeners are attached by row, not in slot order. For example,
        // sevenRow gets key12Listener, which reports position 12 and types '#', while endCallRow
        // gets key11Listener and types '0'.
        if ((dirtyFlags & 0x2) != 0) {
            this.endCallRow.setOnClickListener(this.key11Listener);
            this.callRow.setOnClickListener(this.key1Listener);
            this.dialerRowA.setOnClickListener(this.key2Listener);
            this.zeroRow.setOnClickListener(this.key3Listener);
            this.oneRow.setOnClickListener(this.key4Listener);
            this.twoRow.setOnClickListener(this.key5Listener);
            this.threeRow.setOnClickListener(this.key6Listener);
            this.fourRow.setOnClickListener(this.key7Listener);
            this.fiveRow.setOnClickListener(this.key8Listener);
            this.sixRow.setOnClickListener(this.key9Listener);
            this.sevenRow.setOnClickListener(this.key12Listener);
            this.eightRow.setOnClickListener(this.key10Listener);
            // separators get a light line on dark backgrounds and a dark line otherwise
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorBase), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorBase, R.color.voip_background)) ? getColorFromResource(this.separatorBase, R.color.line_separator_w) : getColorFromResource(this.separatorBase, R.color.line_separator_b))));
            // convertColorToDrawable wraps the chosen colour int in a ColorDrawable, and
            // setBackground applies it. The colour is resolved again for each view on every full
            // pass.
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorBottom), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorBottom, R.color.voip_background)) ? getColorFromResource(this.separatorBottom, R.color.line_separator_w) : getColorFromResource(this.separatorBottom, R.color.line_separator_b))));
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorCall), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorCall, R.color.voip_background)) ? getColorFromResource(this.separatorCall, R.color.line_separator_w) : getColorFromResource(this.separatorCall, R.color.line_separator_b))));
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorEnd), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorEnd, R.color.voip_background)) ? getColorFromResource(this.separatorEnd, R.color.line_separator_w) : getColorFromResource(this.separatorEnd, R.color.line_separator_b))));
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorKeypad), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorKeypad, R.color.voip_background)) ? getColorFromResource(this.separatorKeypad, R.color.line_separator_w) : getColorFromResource(this.separatorKeypad, R.color.line_separator_b))));
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorLeft), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorLeft, R.color.voip_background)) ? getColorFromResource(this.separatorLeft, R.color.line_separator_w) : getColorFromResource(this.separatorLeft, R.color.line_separator_b))));
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorLower), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorLower, R.color.voip_background)) ? getColorFromResource(this.separatorLower, R.color.line_separator_w) : getColorFromResource(this.separatorLower, R.color.line_separator_b))));
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorMiddle), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorMiddle, R.color.voip_background)) ? getColorFromResource(this.separatorMiddle, R.color.line_separator_w) : getColorFromResource(this.separatorMiddle, R.color.line_separator_b))));
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorRight), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorRight, R.color.voip_background)) ? getColorFromResource(this.separatorRight, R.color.line_separator_w) : getColorFromResource(this.separatorRight, R.color.line_separator_b))));
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorTop), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorTop, R.color.voip_background)) ? getColorFromResource(this.separatorTop, R.color.line_separator_w) : getColorFromResource(this.separatorTop, R.color.line_separator_b))));
            android.databinding.adapters.ViewBindingAdapter.setBackground(((android.view.View) this.separatorUpper), android.databinding.adapters.Converters.convertColorToDrawable((com.evrizo.mobile.android.ui.ViewUtils.isDarkColor(getColorFromResource(this.separatorUpper, R.color.voip_background)) ? getColorFromResource(this.separatorUpper, R.color.line_separator_w) : getColorFromResource(this.separatorUpper, R.color.line_separator_b))));
        }
    }
    // keypad clicks, identified by position
    public final void onPositionClick(int callbackArg_0, android.view.View callbackArg_1) {
        // localize variables for thread safety
        // viewModel
        CallViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // If no view model is set, or it was set to null, the key press is dropped without error.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            // Positions 1 to 9 type their own digit, 10 types '*', 11 types '0' and 12 types '#'.
            // Any other position matches no case and does nothing. For example, the listener built
            // with position 11 ends in viewModel.onKeyPressed('0').
            switch(callbackArg_0) {
                case 10: {

                    viewModel.onKeyPressed('*');
                    break;
                }
                case 11: {

                    viewModel.onKeyPressed('0');
                    break;
                }
                case 12: {

                    viewModel.onKeyPressed('#');
                    break;
                }
                case 1: {

                    viewModel.onKeyPressed('1');
                    break;
                }
                case 2: {

                    viewModel.onKeyPressed('2');
                    break;
                }
                case 3: {

                    viewModel.onKeyPressed('3');
                    break;
                }
                case 4: {

                    viewModel.onKeyPressed('4');
                    break;
                }
                case 5: {

                    viewModel.onKeyPressed('5');
                    break;
                }
                case 6: {

                    viewModel.onKeyPressed('6');
                    break;
                }
                case 7: {

                    viewModel.onKeyPressed('7');
                    break;
                }
                case 8: {

                    viewModel.onKeyPressed('8');
                    break;
                }
                case 9: {

                    viewModel.onKeyPressed('9');
                    break;
                }
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
