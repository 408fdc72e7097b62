/*
 * Declares typed handles for every view of the voip_dialer layout, plus one listener variable. It
 * also offers static bind methods that attach a binding to an already inflated view of that
 * layout. The constructor only stores the views a concrete subclass has looked up, and setting the
 * listener is left to that subclass. bind casts the generic binding created for
 * R.layout.voip_dialer to this type.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.KeyboardlessEditText;
import com.evrizo.mobile.android.ui.voip.DialerFragment;

public abstract class DialerBinding extends ViewDataBinding {

    @NonNull
    public final FloatingActionButton callFab;
    @NonNull
    public final ImageView dialerIcon;
    @NonNull
    public final RelativeLayout dialerPanel;
    @NonNull
    public final LinearLayout inputRow;
    @NonNull
    public final LinearLayout keyRowTop;
    @NonNull
    public final LinearLayout keyRowMiddle;
    @NonNull
    public final LinearLayout keyRowBottom;
    @NonNull
    public final LinearLayout digitRow1;
    @NonNull
    public final LinearLayout digitRow2;
    @NonNull
    public final LinearLayout digitRow3;
    @NonNull
    public final LinearLayout digitRow4;
    @NonNull
    public final LinearLayout actionRow1;
    @NonNull
    public final LinearLayout actionRow2;
    @NonNull
    public final LinearLayout actionRow3;
    @NonNull
    public final LinearLayout actionRow4;
    @NonNull
    public final RelativeLayout backspaceRow;
    @NonNull
    public final KeyboardlessEditText numberInput;
    @NonNull
    public final TextView digitLabel;
    @NonNull
    public final ImageButton backspaceButton;
    @NonNull
    public final TextView clearLabel;
    @NonNull
    public final LinearLayout clearRow;
    @NonNull
    public final ImageButton dialButton;
    @NonNull
    public final LinearLayout dialRow;
    @NonNull
    public final TextView statusLabel;
    /**
     * Written by the subclass setter and may be null; no code shown here reads it.
     */
    protected DialerFragment.DialerController dialerListener;

    /**
     * Each view is assigned once to its final field. The parameter order is the order in which a
     * subclass must pass the resolved views. Adding or moving a view therefore means changing this
     * list and every call site together.
     */
    protected DialerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                            FloatingActionButton callFab,
                            ImageView dialerIcon,
                            RelativeLayout dialerPanel,
                            LinearLayout inputRow,
                            LinearLayout keyRowTop,
                            LinearLayout keyRowMiddle,
                            LinearLayout keyRowBottom,
                            LinearLayout digitRow1,
                            LinearLayout digitRow2,
                            LinearLayout digitRow3,
                            LinearLayout digitRow4,
                            LinearLayout actionRow1,
                            LinearLayout actionRow2,
                            LinearLayout actionRow3,
                            LinearLayout actionRow4,
                            RelativeLayout backspaceRow,
                            KeyboardlessEditText numberInput,
                            TextView digitLabel,
                            ImageButton backspaceButton,
                            TextView clearLabel,
                            LinearLayout clearRow,
                            ImageButton dialButton,
                            LinearLayout dialRow,
                            TextView statusLabel) {
        super(bindingComponent, root, localFieldCount);
        this.callFab = callFab;
        this.dialerIcon = dialerIcon;
        this.dialerPanel = dialerPanel;
        this.inputRow = inputRow;
        this.keyRowTop = keyRowTop;
        this.keyRowMiddle = keyRowMiddle;
        this.keyRowBottom = keyRowBottom;
        this.digitRow1 = digitRow1;
        this.digitRow2 = digitRow2;
        this.digitRow3 = digitRow3;
        this.digitRow4 = digitRow4;
        this.actionRow1 = actionRow1;
        this.actionRow2 = actionRow2;
        this.actionRow3 = actionRow3;
        this.actionRow4 = actionRow4;
        this.backspaceRow = backspaceRow;
        this.numberInput = numberInput;
        this.digitLabel = digitLabel;
        this.backspaceButton = backspaceButton;
        this.clearLabel = clearLabel;
        this.clearRow = clearRow;
        this.dialButton = dialButton;
        this.dialRow = dialRow;
        this.statusLabel = statusLabel;
    }

    /**
     * Accepts null; storing the value and scheduling any rebind is up to the subclass.
     */
    public abstract void setDialerListener(@Nullable DialerFragment.DialerController dialerListener);

    /**
     * Uses the default component from DataBindingUtil, which is null unless one has been set with
     * setDefaultComponent.
     */
    public static DialerBinding bind(@NonNull View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Delegates to ViewDataBinding.bind with R.layout.voip_dialer as the layout id. The cast
     * assumes that the binding created for that layout is a DialerBinding.
     */
    public static DialerBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        return (DialerBinding) bind(bindingComponent, root, R.layout.voip_dialer);
    }
}
