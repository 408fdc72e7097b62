/*
 * Binds transfer file entries to list rows: newView inflates a row and caches its views in a
 * ViewHolder tag, and bindView fills them by entry type. Drives and folders get a fixed icon and a
 * disclosure arrow. Files get a size and modification line and either a thumbnail loaded through
 * Glide or an icon picked from the MIME type. The API and parent path given to the constructor are
 * passed to each thumbnail task so it can fetch the image for that entry.
 */
package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

/**
 * Adapter that displays transfer file entries with an icon, a name and, for files, size and modification details.
 */
public class TransferFileListAdapter extends FileBrowserAdapter<TransferFileEntry> {
    /**
     * Caches the row's child views so bindView does not look them up again on each bind.
     */
    public static class ViewHolder {
        public ImageView mDisclosure;
        public LinearLayout mLayoutEntry;
        public TextView mTextView1;
        public TextView mTextView2;
        public ImageView mIcon;

        protected ViewHolder() {
        }
    }

    private TransferAPI api = null;
    private String parentPath = null;
    private RequestBuilder<Drawable> thumbnailRequest = null;

    public TransferFileListAdapter(Context context, TransferAPI api, String path, TransferFileListFragment fragment) {
        super(context);

        this.api = api;
        this.parentPath = path;
        // One request builder is built per adapter and reused for every row: thumbnails skip the
        // disk cache, are scaled to fit inside the icon view and fade in.
        thumbnailRequest = Glide.with(ApplicationDelegate.getContext()).asDrawable().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside()).transition(DrawableTransitionOptions.withCrossFade());
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TransferFileEntry entry = getItem(position);

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The background is reset on every bind because rows are recycled across entries.
        viewHolder.mLayoutEntry.setBackgroundResource(R.drawable.list_cell_bg);

        // Entry types other than the three handled leave the recycled row's views as they were
        // last bound.
        switch (entry.mType) {
            case ENTRY_DRIVE:
                viewHolder.mIcon.setImageResource(R.drawable.driver);
                viewHolder.mTextView1.setText(entry.mFileName);
                viewHolder.mTextView2.setText("");
                viewHolder.mDisclosure.setVisibility(View.VISIBLE);
                // Drives and folders hide the second line and show the disclosure arrow, the
                // reverse of files.
                viewHolder.mTextView2.setVisibility(View.GONE);
                break;
            case ENTRY_FOLDER:
                viewHolder.mIcon.setImageResource(R.drawable.folder);
                viewHolder.mTextView1.setText(entry.mFileName);
                viewHolder.mTextView2.setText("");
                viewHolder.mDisclosure.setVisibility(View.VISIBLE);
                viewHolder.mTextView2.setVisibility(View.GONE);
                break;
            case ENTRY_FILE:
                int iconId = R.drawable.file;
                // Produces the formatted size, a comma and space, then mModified as it is, e.g.
                // "1.2 MB, " followed by that value.
                String details = String.format("%s, %s", Formatter.formatFileSize(ApplicationDelegate
                        .getContext(), entry.mSize), entry.mModified);

                viewHolder.mTextView1.setText(entry.mFileName);
                viewHolder.mTextView2.setText(details);
                viewHolder.mTextView2.setVisibility(View.VISIBLE);
                viewHolder.mDisclosure.setVisibility(View.GONE);

                if (entry.mHasThumbnail) {
                    TransferGetThumbnailTask mGetThumbnailTask = new TransferGetThumbnailTask(api, entry, parentPath);
                    // The thumbnail task itself is the Glide model, so the image loads
                    // asynchronously into the icon view and the method returns without setting a
                    // type icon.
                    thumbnailRequest.load(mGetThumbnailTask).into(viewHolder.mIcon);
                    return;
                } else {
                    // The MIME type is lowercased and tested by substring in this order, and the
                    // first match wins: "application/pdf" gets the PDF icon, while a null or
                    // unmatched type keeps the generic file icon.
                    if (entry.mMimeType != null) {
                        if (entry.mMimeType.toLowerCase().contains("video")) {
                            iconId = R.drawable.file_video;
                        } else if (entry.mMimeType.toLowerCase().contains("audio")) {
                            iconId = R.drawable.file_audio;
                        } else if (entry.mMimeType.toLowerCase().contains("image/")) {
                            iconId = R.drawable.file_image;
                        } else if (entry.mMimeType.toLowerCase().contains("text")) {
                            iconId = R.drawable.file_text;
                        } else if (entry.mMimeType.toLowerCase().contains("zip")) {
                            iconId = R.drawable.file_zip;
                        } else if (entry.mMimeType.toLowerCase().contains("powerpoint")) {
                            iconId = R.drawable.file_ppoint;
                        } else if (entry.mMimeType.toLowerCase().contains("msword")) {
                            iconId = R.drawable.file_word;
                        } else if (entry.mMimeType.toLowerCase().contains("ms-excel")) {
                            iconId = R.drawable.file_excel;
                        } else if (entry.mMimeType.toLowerCase().contains("pdf")) {
                            iconId = R.drawable.file_pdf;
                        }
                    }
                    viewHolder.mIcon.setImageResource(iconId);
                }
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder();

        View view = LayoutInflater.from(context).inflate(R.layout.row_file_entry, null);

        viewHolder.mLayoutEntry = (LinearLayout) view.findViewById(R.id.layout_entry);
        viewHolder.mIcon = (ImageView) view.findViewById(R.id.iv_icon_left);
        viewHolder.mTextView1 = (TextView) view.findViewById(android.R.id.text1);
        viewHolder.mTextView2 = (TextView) view.findViewById(android.R.id.text2);
        viewHolder.mDisclosure = (ImageView) view.findViewById(R.id.iv_disclosure);

        // The holder goes into the tag so bindView can cast it back for any recycled row.
        view.setTag(viewHolder);

        return view;
    }

    public void resetThumbnailDownloadState() {
        // For entries that have a thumbnail, an mThumbnail of exactly "" is set back to null;
        // other values, including null, are left alone.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).mHasThumbnail &&
                    getItem(i).mThumbnail != null &&
                    getItem(i).mThumbnail.equals("")) {
                getItem(i).mThumbnail = null;
            }
        }
    }
}
