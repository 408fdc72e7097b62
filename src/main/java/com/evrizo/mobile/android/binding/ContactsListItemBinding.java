package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrizo.mobile.android.R;

/**
 * Abstract base of the contact card (contacts_list_item_rx2): its views and its contact, vCard
 * and view-model variables. ContactCardBinding fills them.
 */
public abstract class ContactsListItemBinding extends ViewDataBinding {

    // views
    @NonNull
    public final android.widget.TextView nameView;
    @NonNull
    public final android.widget.TextView numberView;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView photoView;
    @NonNull
    public final android.widget.ImageView badgeView;
    @NonNull
    public final android.widget.TextView typeView;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarView;
    // variables
    protected com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO contact;
    protected com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO vcard;
    protected com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder viewModel;

    protected ContactsListItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.TextView nameView
        , android.widget.TextView numberView
        , de.hdodenhof.circleimageview.CircleImageView photoView
        , android.widget.ImageView badgeView
        , android.widget.TextView typeView
        , de.hdodenhof.circleimageview.CircleImageView avatarView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.nameView = nameView;
        this.numberView = numberView;
        this.photoView = photoView;
        this.badgeView = badgeView;
        this.typeView = typeView;
        this.avatarView = avatarView;
    }

    public abstract void setContact(@Nullable com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO contact);

    @Nullable
    public com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO getContact() {
        return contact;
    }

    public abstract void setVcard(@Nullable com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO vcard);

    @Nullable
    public com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO getVcard() {
        return vcard;
    }

    public abstract void setViewModel(@Nullable com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder viewModel);

    @Nullable
    public com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder getViewModel() {
        return viewModel;
    }

    @NonNull
    public static ContactsListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.contacts_list_item_rx2, root, attachToRoot);
    }
}
