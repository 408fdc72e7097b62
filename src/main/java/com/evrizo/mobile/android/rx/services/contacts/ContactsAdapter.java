/*
 * Supplies contact rows to a RecyclerView and listens as an Observer for ContactSearchResult. Each
 * onNext replaces the whole list. The first non-empty load is copied in and announced with
 * notifyDataSetChanged; later loads are diffed against the current list with ContactsDiffCallback.
 * A synthetic footer entry is appended on every load, so once loaded the list never becomes empty
 * again and always ends with the footer. Changed rows receive the new ContactDTO in a Bundle
 * payload, and ContactViewHolder.bind decides what to reload.
 */
package com.evrizo.mobile.android.rx.services.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.ContactsListItemBinding;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements Observer<ContactSearchResult> {

    /**
     * Both values must differ from 0, the type the base adapter returns for ordinary contact rows.
     */
    private int typeHeader = 1;
    private int typeFooter = 2;
    private List<ContactDTO> contacts;
    /**
     * Set when the adapter is attached. Until then it is null and the scroll-to-top step is
     * skipped.
     */
    private RecyclerView recyclerView;
    private LayoutInflater inflater;

    public ContactsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        contacts = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * The footer is appended to the list passed in, so the caller's list (the search result's)
     * gains it too.
     */
    private void updateContacts(List<ContactDTO> newContacts) {

        int prevSize = getItemCount();
        // Only true before the first load. After that the footer keeps the count at 1 or more, so
        // every later load takes the diff path.
        if (getItemCount() == 0) {
            contacts.addAll(newContacts);
            ContactDTO footer = new ContactDTO();
            footer.setId("footer");
            footer.setType("footer");
            contacts.add(footer);
            notifyDataSetChanged();
        } else {

            ContactDTO footer = new ContactDTO();
            footer.setId("footer");
            footer.setType("footer");
            newContacts.add(footer);

            // The callback holds a reference to this.contacts, so the diff must be computed and
            // dispatched before the clear and addAll below. Otherwise the old and new lists would
            // match.
            final ContactsDiffCallback diffCallback = new ContactsDiffCallback(this.contacts, newContacts);
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            diffResult.dispatchUpdatesTo(this);

            this.contacts.clear();
            this.contacts.addAll(newContacts);

        }
        if (recyclerView != null && getItemCount() > 0) {
            // Scrolls to the top only when the row count changed. Example: 10 contacts plus footer
            // (11 rows) replaced by 12 plus footer (13 rows) scrolls; a same-size result keeps the
            // position.
            if (prevSize != getItemCount()) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Entries other than footer and header fall through to the base adapter's default type.
        if (contacts.get(position).getType().equals("footer")) {
            return typeFooter;
        } else if (contacts.get(position).getType().equals("header")) {
            return typeHeader;
        } else {

            return super.getItemViewType(position);
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == typeFooter) {
            // Footer and header holders use the View-only constructor, so they have no binding and
            // are never passed to bind.
            View view = inflater.inflate(R.layout.rounded_list_footer, null);
            return new FooterViewHolder(view);
        } else if (viewType == typeHeader) {
            View view = inflater.inflate(R.layout.list_header, null);
            return new HeaderViewHolder(view);
        } else {
            ContactsListItemBinding contactItem = ContactsListItemBinding.inflate(inflater, parent, false);
            return new ContactViewHolder(contactItem);
        }

    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Footer rows need no binding. A header with id "header_one" gets the service-contacts
        // title filled with the vendor string; any other header gets the generic contacts title.
        if ((getItemViewType(position) == typeFooter) || (getItemViewType(position) == typeHeader)) {
            if (getItemViewType(position) == typeHeader) {
                ((HeaderViewHolder) holder).bindTitle("header_one".equals(contacts.get(position).getId()) ? inflater.getContext().getString(R.string.contacts_list_service_contacts, inflater.getContext().getResources().getString(R.string.vendor)) :
                        inflater.getContext().getString(R.string.contacts_list_contacts));
            }
        } else {
            holder.bind(contacts.get(position));
        }

    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read. A Bundle without the contact key rebinds nothing,
        // leaving the row as it is.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Bundle item = (Bundle) payloads.get(0);

            if (item.containsKey(ContactsDiffCallback.CONTACT_OBJ)) {
                ContactDTO updatedContact = item.getParcelable(ContactsDiffCallback.CONTACT_OBJ);
                // bind sees the same id here, so it reloads only the avatar or vcard whose version
                // changed.
                holder.bind(updatedContact);
            }
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    private class FooterViewHolder extends ContactViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class HeaderViewHolder extends ContactViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public void bindTitle(String contacts_list_service_contacts) {
            ((TextView) itemView.findViewById(R.id.TextView01)).setText(contacts_list_service_contacts);
        }
    }

    /**
     * The subscription is not kept, so the adapter itself cannot cancel the search stream.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ContactSearchResult result) {
        onContactsLoaded(result);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    /**
     * Can also be called directly with a result, outside any Rx stream.
     */
    public void onContactsLoaded(ContactSearchResult result) {
        updateContacts(result.getContacts());
    }
}
