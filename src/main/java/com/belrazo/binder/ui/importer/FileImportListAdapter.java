/*
 * Displays an array of AddFileEntry as cells with an icon and a label, each wired to its entry's
 * click listener. Entries whose id AddFileManager marks as cloud storage get view type 1 and a
 * cell layout without the color filter; all others get view type 0 and the default cell.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.sdk.R;

final class FileImportListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 before the first setEntries.
     */
    private AddFileEntry[] entries = new AddFileEntry[0];

    public FileImportListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return entries.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell, parent, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell_no_colorfilter, parent, false);
        }
        return new FileImportViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileImportViewHolder viewHolder = (FileImportViewHolder) holder;
        // The position indexes straight into the array, so the array must match what the
        // RecyclerView was last told.
        AddFileEntry entry = entries[position];
        viewHolder.iconView.setImageResource(entry.getIconResId());
        viewHolder.labelView.setText(entry.getLabel());
        viewHolder.itemView.setOnClickListener(entry.getOnClickListener());
    }

    /**
     * Replaces the array by reference without notifying; the caller has to call
     * notifyDataSetChanged afterwards.
     */
    public final void setEntries(AddFileEntry[] newEntries) {
        this.entries = newEntries;
    }

    @Override
    public final int getItemViewType(int position) {
        // A cloud storage id yields 1 and selects the no-colorfilter layout in onCreateViewHolder;
        // any other id yields 0.
        if (AddFileManager.isCloudStorageEntry(entries[position].getId())) {
            return 1;
        }
        return 0;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
