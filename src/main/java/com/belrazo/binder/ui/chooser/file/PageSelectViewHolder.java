/*
 * Binds one page or folder item in a page-picking list and routes taps on it. The constructor
 * finds optional child views and hides the checkbox, new indicator, play button and info icon up
 * front. bind stores the DecoratedFile, loads a page thumbnail for view types 1 to 4 and, for type
 * 1, shows a play button tagged with the item. onClick then sends folders to the file item
 * listener and BinderFile items to the preview listener.
 */
package com.belrazo.binder.ui.chooser.file;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.files.SwappingHolder;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.sdk.R;

public class PageSelectViewHolder extends SwappingHolder implements View.OnClickListener {

    private final SelectPageAdapter.OnPreviewClickListener previewListener;
    private final FilesAdapter.OnFileItemClickListener itemClickListener;
    private DecoratedFile file;

    private final TextView pageInfoView;
    private final CheckBox selectedCheckBox;
    private final TextView newIndicatorView;
    private final ImageView thumbnailView;
    private final ImageView mediaPlayView;
    private final ImageView mediaIconView;
    private final TextView nameView;
    private final ImageView infoIconView;

    public PageSelectViewHolder(View itemView, MultiSelector selector,
                                SelectPageAdapter.OnPreviewClickListener previewListener,
                                FilesAdapter.OnFileItemClickListener itemClickListener) {
        super(itemView, selector);
        this.previewListener = previewListener;
        this.itemClickListener = itemClickListener;

        // The whole row is the tap target. onClick does nothing until bind has stored an item.
        itemView.setOnClickListener(this);

        pageInfoView = (TextView) itemView.findViewById(R.id.tv_page_info);


        selectedCheckBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        // Each view is null-checked because layouts for different view types carry different
        // subsets of these ids.
        if (selectedCheckBox != null) {
            selectedCheckBox.setVisibility(View.GONE);
        }

        itemView.findViewById(R.id.tv_page_comments);
        newIndicatorView = (TextView) itemView.findViewById(R.id.iv_new_indicator);
        if (newIndicatorView != null) {
            newIndicatorView.setVisibility(View.GONE);
        }
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        itemView.findViewById(R.id.web_indicator);
        mediaPlayView = (ImageView) itemView.findViewById(R.id.iv_media_play);
        if (mediaPlayView != null) {
            mediaPlayView.setVisibility(View.GONE);
        }
        mediaIconView = (ImageView) itemView.findViewById(R.id.media_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        infoIconView = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoIconView != null) {
            infoIconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (file == null) {
            return;
        }

        // A folder goes to the item listener with the holder's position and item id. Without an
        // item listener it falls through to the preview check below.
        if (file.isFolder()) {
            if (itemClickListener != null){
                itemClickListener.onFileCellClick(itemView, getPosition(), getItemId());
                return;
            }
        }

        if (previewListener != null) {
            if (file.getSource() instanceof BinderFile) {
                previewListener.onPreviewClick(file);
            }
        }
    }

    public void bind(DecoratedFile file) {
        if (file == null) {
            return;
        }

        this.file = file;

        // Set Item View
        switch (getItemViewType()) {
            case 1:
                loadThumbnail();

                //load media icon
                if (mediaPlayView != null) {
                    // The play button stores the bound item as its tag, then is shown with the
                    // play drawable while the media icon is hidden.
                    mediaPlayView.setTag(this.file);
                    mediaPlayView.setImageResource(R.drawable.play_button);
                    mediaPlayView.setVisibility(View.VISIBLE);
                }
                if (mediaIconView != null) {
                    mediaIconView.setVisibility(View.GONE);
                }
                break;
            case 2:
            case 3:
            case 4:
                loadThumbnail();
                break;
        }
        if (nameView != null) {
            nameView.setText(this.file.getName());
        }
    }

    /**
     * Shows the number as plain text. Nothing here ties it to the bound item, so callers set it on
     * each bind.
     */
    public void setPageNumber(int pageNumber) {
        if (pageInfoView != null) {
            pageInfoView.setText(String.valueOf(pageNumber));
        }
    }

    /**
     * Uses the page of the bound item, and does nothing before bind.
     */
    private void loadThumbnail() {
        if (file == null) {
            return;
        }
        if (thumbnailView != null) {
            MXImageLoader.loadPageThumbnail(file.getPage(), thumbnailView);
        }
    }
}
