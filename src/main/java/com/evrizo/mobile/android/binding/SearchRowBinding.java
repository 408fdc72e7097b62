/*
 * Declares the binding type for the voip_search_row layout. It exposes the row's four TextViews
 * and one ImageView, plus a protected contact field that the subclass setter fills. The inflate
 * overloads inflate that layout through DataBindingUtil and cast the result. When no component is
 * supplied, they use the default component.
 */
package com.evrizo.mobile.android.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

public abstract class SearchRowBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final TextView activityExpiryTimeText;
    @NonNull
    public final TextView contactActivity;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView noteTextField;
    @NonNull

    public final ImageView photoImage;
    /**
     * The contact starts as null and is changed only through setContact in the subclass.
     */
    protected ContactDTO contact;

    protected SearchRowBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , TextView activityExpiryTimeText
        , TextView contactActivity
        , TextView nameText
        , TextView noteTextField
        , ImageView photoImage
        ) {
        super(bindingComponent, root, localFieldCount);
        this.activityExpiryTimeText = activityExpiryTimeText;
        this.contactActivity = contactActivity;
        this.nameText = nameText;
        this.noteTextField = noteTextField;
        this.photoImage = photoImage;
    }

    @NonNull
    public static SearchRowBinding inflate(@NonNull LayoutInflater Inflater, @Nullable ViewGroup Root, boolean attachToRoot) {
        // getDefaultComponent returns whatever component was set for the whole app, which may be
        // null.
        return inflate(Inflater, Root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchRowBinding inflate(@NonNull LayoutInflater Inflater, @Nullable ViewGroup Root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // attachToRoot follows LayoutInflater: with false, Root only supplies layout params and
        // the row is not added to it.
        return (SearchRowBinding)android.databinding.DataBindingUtil.inflate(Inflater, R.layout.voip_search_row, Root, attachToRoot, bindingComponent);
    }

    public abstract void setContact(@Nullable ContactDTO Contact);
}
