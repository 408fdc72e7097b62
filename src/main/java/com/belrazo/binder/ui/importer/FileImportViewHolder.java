package com.belrazo.binder.ui.importer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * A row of the add-file panel: the source's icon and name.
 */
public class FileImportViewHolder extends RecyclerView.ViewHolder {
    public final ImageView iconView;
    public final TextView labelView;

    public FileImportViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.iv_import_icon);
        labelView = (TextView) itemView.findViewById(R.id.tv_import_label);
    }
}
