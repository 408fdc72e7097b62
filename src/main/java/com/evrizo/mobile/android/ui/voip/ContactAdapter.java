/*
 * Shows contact search results in a RecyclerView. As an RxJava Observer it receives each
 * ContactSearchResult in onNext, replaces its whole list with that result's contacts and redraws
 * every row. Rows are inflated as SearchRowBinding instances, wrapped in ContactViewHolder and
 * bound to one ContactDTO per position. Subscription, error and completion events are ignored.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrizo.mobile.android.binding.SearchRowBinding;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter implements Observer<ContactSearchResult> {
    /**
     * Starts empty, so getItemCount is 0 before the first result; each update replaces it rather
     * than merging.
     */
    List<ContactDTO> contacts = new ArrayList<>();

    private final LayoutInflater inflater;

    public ContactAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(SearchRowBinding.inflate(inflater, parent, false));
    }

    public void bindHolder(ContactViewHolder holder, int position) {
        holder.bind(contacts.get(position));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void updateContacts(ContactSearchResult result) {
        // notifyDataSetChanged redraws all rows instead of computing which items changed.
        this.contacts = result.getContacts();
        notifyDataSetChanged();
    }

    @Override
    public void onSubscribe(Disposable d) { }

    @Override
    public void onNext(ContactSearchResult value) {
        updateContacts(value);
    }

    @Override
    public void onError(Throwable e) { }

    @Override
    public void onComplete() { }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ContactViewHolder instances.
        this.bindHolder((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}
