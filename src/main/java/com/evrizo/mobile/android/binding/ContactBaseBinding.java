/*
 * Holds the five contact view references and the two variables that the contact layout bindings
 * share, and passes the binding component, root view and observed-field count on to
 * ViewDataBinding. A subclass maps its layout's views and hands them to the constructor already
 * cast, and later reads the protected contact and contactItem fields when it rebinds.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;

public abstract class ContactBaseBinding extends ViewDataBinding {


    // views
    @NonNull
    public final android.widget.TextView nameView;
    @NonNull
    public final android.widget.TextView presenceView;
    @NonNull
    public final android.widget.TextView detailView;
    @NonNull
    public final android.widget.TextView subtitleView;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarView;
    // variables
    protected com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder contactItem;
    protected com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO contact;

    /**
     * The views are final fields, so a subclass must supply every one at construction; the
     * parameter order name, presence, detail, subtitle, avatar decides which field each cast view
     * lands in, not the layout's order.
     */
    protected ContactBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.TextView nameView
        , android.widget.TextView presenceView
        , android.widget.TextView detailView
        , android.widget.TextView subtitleView
        , de.hdodenhof.circleimageview.CircleImageView avatarView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.nameView = nameView;
        this.presenceView = presenceView;
        this.detailView = detailView;
        this.subtitleView = subtitleView;
        this.avatarView = avatarView;
    }

}
