/*
 * Declares a data-binding base that keeps final references to a dialer layout's rows and its
 * emergency-number text view. A subclass constructor hands all of them in after the
 * ViewDataBinding parent is built. The view model sits in a protected field, and subclasses decide
 * through the abstract setViewModel how a model, or null, is applied.
 */
package com.evrizo.mobile.android.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.ui.voip.CallViewModel;

/**
 * Base data binding for a layout bound to a {@link CallViewModel}.
 */
public abstract class AbstractDialerBinding extends android.databinding.ViewDataBinding {
    /**
     * Protected so subclass bindings can store and read the model; this class never assigns it, so
     * it stays null until a subclass does.
     */
    protected CallViewModel viewModel;
    @NonNull
    public final LinearLayout endCallRow;
    @NonNull
    public final LinearLayout callRow;
    @NonNull
    public final LinearLayout dialerRowA;
    @NonNull
    public final LinearLayout zeroRow;
    @NonNull
    public final LinearLayout oneRow;
    @NonNull
    public final LinearLayout twoRow;
    @NonNull
    public final LinearLayout threeRow;
    @NonNull
    public final LinearLayout fourRow;
    @NonNull
    public final LinearLayout fiveRow;
    @NonNull
    public final LinearLayout sixRow;
    @NonNull
    public final LinearLayout sevenRow;
    @NonNull
    public final LinearLayout eightRow;
    @NonNull
    public final TextView emergencyNumber;

    /**
     * The caller must already have resolved every view from root. Because the fields are final, a
     * binding keeps the same views for its whole life.
     */
    protected AbstractDialerBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount,
                                    LinearLayout endCallRow, LinearLayout callRow, LinearLayout dialerRowA,
                                    LinearLayout zeroRow, LinearLayout oneRow, LinearLayout twoRow,
                                    LinearLayout threeRow, LinearLayout fourRow, LinearLayout fiveRow,
                                    LinearLayout sixRow, LinearLayout sevenRow, LinearLayout eightRow,
                                    TextView emergencyNumber) {
        super(bindingComponent, root, localFieldCount);
        this.endCallRow = endCallRow;
        this.callRow = callRow;
        this.dialerRowA = dialerRowA;
        this.zeroRow = zeroRow;
        this.oneRow = oneRow;
        this.twoRow = twoRow;
        this.threeRow = threeRow;
        this.fourRow = fourRow;
        this.fiveRow = fiveRow;
        this.sixRow = sixRow;
        this.sevenRow = sevenRow;
        this.eightRow = eightRow;
        this.emergencyNumber = emergencyNumber;
    }

    /**
     * Accepts null, so implementations must handle a cleared model.
     */
    public abstract void setViewModel(@Nullable CallViewModel callViewModel);
}
