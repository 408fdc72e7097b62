/*
 * Tells DiffUtil how to compare two lists of ContactDTO. Rows count as the same item when their
 * ids match. Contents are compared with equals, except header rows, which match on type and id
 * alone. A changed or newly seen contact row (never footer or header) is sent as a Bundle payload
 * under CONTACT_OBJ, which the adapter reads to rebind only that row. Null lists count as empty.
 */
package com.evrizo.mobile.android.rx.services.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

import java.util.List;

public class ContactsDiffCallback extends DiffUtil.Callback {

    /**
     * The key shared with ContactsAdapter's payload bind.
     */
    protected static final String CONTACT_OBJ = "contactObj";
    private List<ContactDTO> oldList;
    private List<ContactDTO> newList;


    public ContactsDiffCallback(List<ContactDTO> oldList, List<ContactDTO> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Positions outside a list, or a null list, give null, and a null on either side never
        // counts as the same item.
        ContactDTO newContact = newList != null && newItemPosition < newList.size() ?
                newList.get(newItemPosition) : null;
        ContactDTO oldContact = oldList != null && oldItemPosition < oldList.size() ?
                oldList.get(oldItemPosition) : null;
        return newContact != null && oldContact != null && TextUtils.equals(newContact.getId(), oldContact.getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ContactDTO newContact = newList != null && newItemPosition < newList.size() ?
                newList.get(newItemPosition) : null;
        ContactDTO oldContact = oldList != null && oldItemPosition < oldList.size() ?
                oldList.get(oldItemPosition) : null;
        return contentsEqual(oldContact, newContact);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        ContactDTO newContact = newList != null && newItemPosition < newList.size() ?
                newList.get(newItemPosition) : null;
        ContactDTO oldContact = oldList != null && oldItemPosition < oldList.size() ?
                oldList.get(oldItemPosition) : null;
        Bundle diff = new Bundle();
        if (newContact != null && oldContact != null) {
            // Footer and header rows never get a payload, and unchanged rows get none either.
            if (!newContact.getType().equals("footer") &&
                    !newContact.getType().equals("header") && !contentsEqual(oldContact, newContact)) {
                diff.putParcelable(CONTACT_OBJ, newContact);
            }
        } else if (newContact != null) {
            if (!newContact.getType().equals("footer") &&
                    !newContact.getType().equals("header")) {
                diff.putParcelable(CONTACT_OBJ, newContact);
            }
        }
        // An empty Bundle becomes null, which makes the adapter do a full bind instead of a
        // payload bind.
        return diff.size() == 0 ? null : diff;
    }

    private boolean contentsEqual(ContactDTO oldContact, ContactDTO newContact){
        // Two header rows with the same id count as equal even if their other fields differ, e.g.
        // both "header_one".
        boolean headerContentsEqual = oldContact != null && newContact != null
                && TextUtils.equals(oldContact.getType(), "header")
                && TextUtils.equals(newContact.getType(), "header")
                && TextUtils.equals(oldContact.getId(), newContact.getId());
        if (headerContentsEqual) {
            return true;
        } else {
            // All other rows rely on ContactDTO.equals; a null old contact is never equal.
            return oldContact != null && oldContact.equals(newContact);
        }
    }
}
