/*
 * Holds one inflated search-row binding as a RecyclerView row and fills it with a contact by
 * setting the binding's contact variable.
 */
package com.evrizo.mobile.android.ui.voip;

import android.support.v7.widget.RecyclerView;

import com.evrizo.mobile.android.binding.SearchRowBinding;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    private final SearchRowBinding binding;

    public ContactViewHolder(SearchRowBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(ContactDTO contact) {
        binding.setContact(contact);
    }
}
