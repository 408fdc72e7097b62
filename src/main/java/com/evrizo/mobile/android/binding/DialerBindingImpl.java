/*
 * Binds a dialer keypad layout to a DialerFragment.DialerController and themes icons and
 * separators by whether a colour resource counts as dark. Construction maps the inflated views
 * into 36 slots, passes most of them to the parent, builds one PositionClickListener per clickable
 * view and requests a full bind. Setters record what changed as bits in dirtyFlags under the
 * instance lock, then call requestRebind. executeBindings later takes and clears those bits,
 * wiring listeners and backgrounds on a full rebind and setting the dial row's visibility from the
 * controller's transfer check. Each click then reaches onPositionClick, which turns its source id
 * into one controller call.
 */
package com.evrizo.mobile.android.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.ViewUtils;
import com.evrizo.mobile.android.ui.voip.DialerFragment;
import com.evrizo.mobile.android.view.click.PositionClickListener;

/**
 * Serves as the ClickCallback for all twenty PositionClickListeners built in the constructor, so
 * every wired click ends in onPositionClick.
 */
public class DialerBindingImpl extends DialerBinding implements PositionClickListener.ClickCallback {

    // views
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Gives the four views that carry no binding tag the fixed slots 32 to 35 in the array that
     * mapBindings fills. The static block fills this table once, before any instance exists.
     */
    @Nullable
    private static final SparseIntArray viewIdIndexes = new SparseIntArray();
    /**
     * Bit 0x1 marks a new controller and 0x2 a full rebind. The field starts with every bit set
     * until the constructor's invalidateAll replaces it with 0x2. After construction it is read
     * and written only while holding the instance lock.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * The eleven separators are kept only so executeBindings can recolour them; none of them gets
     * a click listener.
     */
    @NonNull
    private final View separator1;
    @NonNull
    private final View separator2;
    @NonNull
    private final View separator3;
    @NonNull
    private final View separator4;
    @NonNull
    private final View separator5;
    @NonNull
    private final View separator6;
    @NonNull
    private final View separator7;
    @NonNull
    private final View separator8;
    @NonNull
    private final View separator9;
    @NonNull
    private final View separator10;
    @NonNull
    private final View separator11;

    // listeners
    @Nullable
    private final android.view.View.OnClickListener key7Listener;
    @Nullable
    private final android.view.View.OnClickListener key8Listener;
    @Nullable
    private final android.view.View.OnClickListener key1Listener;
    @Nullable
    private final android.view.View.OnClickListener key5Listener;
    @Nullable
    private final android.view.View.OnClickListener callListener;
    @Nullable
    private final android.view.View.OnClickListener key6Listener;
    @Nullable
    private final android.view.View.OnClickListener dialerDismissListener;
    @Nullable
    private final android.view.View.OnClickListener key3Listener;
    @Nullable
    private final android.view.View.OnClickListener key4Listener;
    @Nullable
    private final android.view.View.OnClickListener keyHashListener;
    @Nullable
    private final android.view.View.OnClickListener key2Listener;
    @Nullable
    private final android.view.View.OnClickListener muteListener;
    @Nullable
    private final android.view.View.OnClickListener keypadListener;
    @Nullable
    private final android.view.View.OnClickListener key0Listener;
    @Nullable
    private final android.view.View.OnClickListener transferListener;
    @Nullable
    private final android.view.View.OnClickListener keypadToggleListener;
    @Nullable
    private final android.view.View.OnClickListener key9Listener;
    @Nullable
    private final android.view.View.OnClickListener endCallListener;
    @Nullable
    private final android.view.View.OnClickListener keyStarListener;
    @Nullable
    private final android.view.View.OnClickListener hideDialerListener;

    static {
        // Slots 32 to 35 follow the tagged slots 0 to 31, which is why the public constructor asks
        // mapBindings for 36 entries.
        viewIdIndexes.put(R.id.bottom_bar, 32);
        viewIdIndexes.put(R.id.dial_string_layout, 33);
        viewIdIndexes.put(R.id.dialed_number, 34);
        viewIdIndexes.put(R.id.emergency_number, 35);
    }


    /**
     * The view passed in is the inflated root; mapBindings walks it once and returns the 36-slot
     * array that the private constructor unpacks.
     */
    public DialerBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 36, includedLayouts, viewIdIndexes));
    }

    private DialerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count, so no fields are registered for observation. Each
        // cast slot must match the parent constructor's parameter order, and a view of the wrong
        // type in a slot fails with ClassCastException while the binding is built.
        super(bindingComponent, root, 0
                , (FloatingActionButton) bindings[1]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.RelativeLayout) bindings[32]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[15]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[19]
                , (android.widget.LinearLayout) bindings[21]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.LinearLayout) bindings[25]
                , (android.widget.LinearLayout) bindings[31]
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.RelativeLayout) bindings[33]
                , (com.evrizo.mobile.android.ui.KeyboardlessEditText) bindings[34]
                , (android.widget.TextView) bindings[35]
                , (android.widget.ImageButton) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.ImageButton) bindings[6]
                , (LinearLayout) bindings[5]
                , (TextView) bindings[7]
        );
        // The tags were only needed for mapBindings to find these views, so each one is cleared
        // once its slot has been read.
        this.callFab.setTag(null);
        this.dialerIcon.setTag(null);
        this.inputRow.setTag(null);
        this.keyRowTop.setTag(null);
        this.keyRowMiddle.setTag(null);
        this.keyRowBottom.setTag(null);
        this.digitRow1.setTag(null);
        this.digitRow2.setTag(null);
        this.digitRow3.setTag(null);
        this.digitRow4.setTag(null);
        this.actionRow1.setTag(null);
        this.actionRow2.setTag(null);
        this.actionRow3.setTag(null);
        this.actionRow4.setTag(null);
        this.backspaceButton.setTag(null);
        this.clearLabel.setTag(null);
        this.clearRow.setTag(null);
        // Slot 0, the root layout, is not passed to the parent constructor, so it is stored and
        // its tag cleared here.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.separator1 = (View) bindings[10];
        this.separator1.setTag(null);
        this.separator2 = (View) bindings[12];
        this.separator2.setTag(null);
        this.separator3 = (View) bindings[14];
        this.separator3.setTag(null);
        this.separator4 = (View) bindings[16];
        this.separator4.setTag(null);
        this.separator5 = (View) bindings[18];
        this.separator5.setTag(null);
        this.separator6 = (View) bindings[20];
        this.separator6.setTag(null);
        this.separator7 = (View) bindings[22];
        this.separator7.setTag(null);
        this.separator8 = (View) bindings[24];
        this.separator8.setTag(null);
        this.separator9 = (View) bindings[26];
        this.separator9.setTag(null);
        this.separator10 = (View) bindings[28];
        this.separator10.setTag(null);
        this.separator11 = (View) bindings[30];
        this.separator11.setTag(null);
        this.dialButton.setTag(null);
        this.dialRow.setTag(null);
        this.statusLabel.setTag(null);
        // Associates this binding with the root view so the binding can be looked up from that
        // view later.
        setRootTag(root);

        // Each listener carries a distinct source id from 1 to 20, and onPositionClick switches on
        // that id. The field name plays no part in dispatch, so changing an id here changes which
        // controller call a view makes.
        this.key7Listener = new PositionClickListener(this, 15);
        this.key8Listener = new PositionClickListener(this, 16);
        this.key1Listener = new PositionClickListener(this, 9);
        this.key5Listener = new PositionClickListener(this, 13);
        this.callListener = new PositionClickListener(this, 8);
        this.key6Listener = new PositionClickListener(this, 14);
        this.dialerDismissListener = new PositionClickListener(this, 7);
        this.key3Listener = new PositionClickListener(this, 11);
        this.key4Listener = new PositionClickListener(this, 12);
        this.keyHashListener = new PositionClickListener(this, 20);
        this.key2Listener = new PositionClickListener(this, 10);
        this.muteListener = new PositionClickListener(this, 2);
        this.keypadListener = new PositionClickListener(this, 1);
        this.key0Listener = new PositionClickListener(this, 19);
        this.transferListener = new PositionClickListener(this, 6);
        this.keypadToggleListener = new PositionClickListener(this, 5);
        this.key9Listener = new PositionClickListener(this, 17);
        this.endCallListener = new PositionClickListener(this, 4);
        this.keyStarListener = new PositionClickListener(this, 18);
        this.hideDialerListener = new PositionClickListener(this, 3);

        // Schedules the first full bind; until executeBindings runs, no view has a click listener
        // or its themed background.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of OR-ing, so a pending 0x1 bit is replaced. The controller step
            // still runs, because executeBindings tests 0x3 for it and 0x2 also satisfies that
            // test.
            dirtyFlags = 0x2L;
        }
        // Called outside the lock; requestRebind only schedules executeBindings rather than
        // running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit, including the initial full-rebind bit, counts as pending.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDialerListener(@Nullable DialerFragment.DialerController dialerController) {
        // The field is assigned before the bit is set, so the bind that the bit triggers reads the
        // new controller.
        this.dialerListener = dialerController;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Reports the change under the same id that setVariable maps to this setter, then
        // schedules a bind that queries transfer availability again.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 18 is accepted; any other id returns false and changes nothing. A non-null
        // variable that is not a DialerController throws ClassCastException, while null clears the
        // controller.
        if (18 == variableId) {
            setDialerListener((DialerFragment.DialerController) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so there is no field change to react to and no rebind is
        // requested from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are taken and the field is cleared in one locked step. A change that lands
        // during binding therefore sets fresh bits and schedules another pass instead of being
        // wiped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean transferAvailable = false;
        int dialRowGONEVISIBLETransferAvailable = 0;
        // Read once into a local, so the transfer query uses one reference even if
        // setDialerListener runs meanwhile.
        DialerFragment.DialerController dialerListener = this.dialerListener;
        // Everything in this block depends only on resources, so it runs on a full rebind and not
        // when only the controller has changed.
        if ((dirtyFlags & 0x2L) != 0) {
            if ((dirtyFlags & 0x2L) != 0) {
                // Each test resolves a colour resource through the named view and sets the higher
                // bit of a pair when ViewUtils.isDarkColor reports it dark, otherwise the lower
                // bit. These bits go only into the local copy, whose later tests look at 0x2 and
                // 0x3, neither of which these bits touch.
                if (ViewUtils.isDarkColor(getColorFromResource(separator7, R.color.voip_background))) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator11, R.color.voip_background))) {
                    dirtyFlags |= 0x80000000L;
                } else {
                    dirtyFlags |= 0x40000000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                // Unlike the separators, the backspace and dial buttons are tested against
                // background_color rather than voip_background.
                if (ViewUtils.isDarkColor(getColorFromResource(this.backspaceButton, R.color.background_color))) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator1, R.color.voip_background))) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator9, R.color.voip_background))) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator6, R.color.voip_background))) {
                    dirtyFlags |= 0x20000000L;
                } else {
                    dirtyFlags |= 0x10000000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator8, R.color.voip_background))) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(this.dialButton, R.color.background_color))) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator5, R.color.voip_background))) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator10, R.color.voip_background))) {
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator2, R.color.voip_background))) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator3, R.color.voip_background))) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(separator4, R.color.voip_background))) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if (ViewUtils.isDarkColor(getColorFromResource(this.dialerIcon, R.color.voip_background))) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
        }
        // Runs when the controller has changed or on a full rebind. With no controller,
        // transferAvailable stays false; for example, setDialerListener(null) sets bit 0x1, and
        // the next bind hides the dial row.
        if ((dirtyFlags & 0x3L) != 0) {
            if (dialerListener != null) {
                // The controller decides availability from the root view's context, and this class
                // asks again on every such bind rather than keeping the answer.
                transferAvailable = dialerListener.isTransferAvailable(getRoot().getContext());
            }
            if ((dirtyFlags & 0x3L) != 0) {
                // Like the colour bits, these two bits land only in the local copy.
                if (transferAvailable) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }


            // the dial row is only shown when a transfer is possible
            dialRowGONEVISIBLETransferAvailable = transferAvailable ? View.VISIBLE : View.GONE;
        }
        // Click listeners are set only on a full rebind. onPositionClick reads the controller at
        // click time, so swapping the controller needs no rewiring.
        if ((dirtyFlags & 0x2L) != 0) {
            // callFab reaches onFabClicked through id 1, and dialerIcon reaches
            // onKeypadBackClicked through id 8.
            this.callFab.setOnClickListener(keypadListener);
            this.dialerIcon.setOnClickListener(callListener);
            // Picks the _w drawable when voip_background tests dark and the _b one otherwise,
            // running the dark test again rather than reusing the bits set above.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.dialerIcon, getDrawableFromResource
                    (this.dialerIcon,

                            ViewUtils.isDarkColor(getColorFromResource(dialerIcon, R.color.voip_background)) ? R.drawable.voip_dialer_keypad_back_w : R.drawable.voip_dialer_keypad_back_b

                    ));
            // Traced through the ids, the keys are: inputRow '0', keyRowTop '1', keyRowMiddle '2',
            // keyRowBottom '3', digitRow1 to digitRow4 '4' to '7', actionRow1 '8', actionRow2 '9',
            // actionRow3 '#' and actionRow4 '*'.
            this.inputRow.setOnClickListener(key0Listener);
            this.keyRowTop.setOnClickListener(key1Listener);
            this.keyRowMiddle.setOnClickListener(key2Listener);
            this.keyRowBottom.setOnClickListener(key3Listener);
            this.digitRow1.setOnClickListener(key4Listener);
            this.digitRow2.setOnClickListener(key5Listener);
            this.digitRow3.setOnClickListener(key6Listener);
            this.digitRow4.setOnClickListener(key7Listener);
            this.actionRow1.setOnClickListener(key8Listener);
            this.actionRow2.setOnClickListener(key9Listener);
            this.actionRow3.setOnClickListener(keyHashListener);
            this.actionRow4.setOnClickListener(keyStarListener);
            // The backspace button's background is chosen from background_color, using the same _w
            // or _b rule as the icon above.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.backspaceButton, getDrawableFromResource
                    (this.backspaceButton,

                            ViewUtils.isDarkColor(getColorFromResource(backspaceButton, R.color.background_color)) ? R.drawable.voip_dialler_hide_w : R.drawable.voip_dialler_hide_b

                    ));
            // These three views all end in onHideClicked, through ids 3, 4 and 2 respectively.
            this.backspaceButton.setOnClickListener(hideDialerListener);
            this.clearLabel.setOnClickListener(endCallListener);
            this.clearRow.setOnClickListener(muteListener);
            // Each separator gets line_separator_w when voip_background tests dark and
            // line_separator_b otherwise. Converters turns the colour int into a drawable because
            // setBackground takes a Drawable.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator1, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator1, R.color.voip_background)) ? getColorFromResource(separator1, R.color.line_separator_w) : getColorFromResource(separator1, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator2, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator2, R.color.voip_background)) ? getColorFromResource(separator2, R.color.line_separator_w) : getColorFromResource(separator2, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator3, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator3, R.color.voip_background)) ? getColorFromResource(separator3, R.color.line_separator_w) : getColorFromResource(separator3, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator4, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator4, R.color.voip_background)) ? getColorFromResource(separator4, R.color.line_separator_w) : getColorFromResource(separator4, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator5, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator5, R.color.voip_background)) ? getColorFromResource(separator5, R.color.line_separator_w) : getColorFromResource(separator5, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator6, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator6, R.color.voip_background)) ? getColorFromResource(separator6, R.color.line_separator_w) : getColorFromResource(separator6, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator7, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator7, R.color.voip_background)) ? getColorFromResource(separator7, R.color.line_separator_w) : getColorFromResource(separator7, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator8, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator8, R.color.voip_background)) ? getColorFromResource(separator8, R.color.line_separator_w) : getColorFromResource(separator8, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator9, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator9, R.color.voip_background)) ? getColorFromResource(separator9, R.color.line_separator_w) : getColorFromResource(separator9, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator10, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator10, R.color.voip_background)) ? getColorFromResource(separator10, R.color.line_separator_w) : getColorFromResource(separator10, R.color.line_separator_b)

                            ));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.separator11, android.databinding.adapters.Converters.convertColorToDrawable

                            (

                                    ViewUtils.isDarkColor(getColorFromResource(separator11, R.color.voip_background)) ? getColorFromResource(separator11, R.color.line_separator_w) : getColorFromResource(separator11, R.color.line_separator_b)

                            ));
            // Uses the same background_color test as the backspace button, choosing between the
            // two transfer drawables.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.dialButton, getDrawableFromResource
                    (this.dialButton,

                            ViewUtils.isDarkColor(getColorFromResource(dialButton, R.color.background_color)) ? R.drawable.voip_dialler_transfer_w : R.drawable.voip_dialler_transfer_b

                    ));
            // dialButton, dialRow and statusLabel all lead to onTransferClicked, through ids 6, 5
            // and 7.
            this.dialButton.setOnClickListener(transferListener);
            this.dialRow.setOnClickListener(keypadToggleListener);
            this.statusLabel.setOnClickListener(dialerDismissListener);
        }
        // Applied after the full-rebind block and on either bit, so a new controller on its own
        // changes only the dial row's visibility.
        if ((dirtyFlags & 0x3L) != 0) {

            this.dialRow.setVisibility(dialRowGONEVISIBLETransferAvailable);
        }
    }


    @Override
    public final void onPositionClick(int sourceId, View callbackArg_0) {
        // dialerListener != null
        boolean dialerListenerJavaLangObjectNull = false;
        DialerFragment.DialerController dialerListener = this.dialerListener;

        switch (sourceId) {
            // Comes from keyHashListener, which is set on actionRow3.
            case 20: {
                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('#');
                }
                break;
            }
            // Comes from keyStarListener, which is set on actionRow4.
            case 18: {
                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('*');
                }
                break;
            }
            // Ids 6, 5 and 7 (dialButton, dialRow and statusLabel) all make this same call.
            case 6: {
                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onTransferClicked();
                }
                break;
            }
            case 5: {
                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onTransferClicked();
                }
                break;
            }
            // Ids 9 to 17 send the digits '1' to '9' as the id minus 8, so id 13 gives 13 - 8 = 5
            // and sends '5'; id 19 sends '0'.
            case 19: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('0');
                }
                break;
            }
            case 17: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('9');
                }
                break;
            }
            case 16: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('8');
                }
                break;
            }
            case 15: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('7');
                }
                break;
            }
            case 14: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('6');
                }
                break;
            }
            case 13: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('5');
                }
                break;
            }
            case 12: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('4');
                }
                break;
            }
            case 11: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('3');
                }
                break;
            }
            case 10: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('2');
                }
                break;
            }
            case 9: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeyPressed('1');
                }
                break;
            }
            // Comes from callListener on dialerIcon, the only path to onKeypadBackClicked.
            case 8: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onKeypadBackClicked();
                }
                break;
            }
            case 7: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onTransferClicked();
                }
                break;
            }
            // Ids 4, 3 and 2 (clearLabel, backspaceButton and clearRow) all call onHideClicked.
            case 4: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onHideClicked();
                }
                break;
            }
            case 3: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onHideClicked();
                }
                break;
            }
            case 2: {

                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onHideClicked();
                }
                break;
            }
            // Comes from keypadListener on callFab.
            case 1: {
                dialerListenerJavaLangObjectNull = (dialerListener) != (null);
                if (dialerListenerJavaLangObjectNull) {


                    dialerListener.onFabClicked();
                }
                break;
            }
        }
    }
}
