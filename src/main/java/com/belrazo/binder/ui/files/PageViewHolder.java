/*
 * Shows one page tile and routes taps on it. The constructor looks up views that a layout may
 * lack, hence the null checks, and hides the play button and the upload spinner. bind stores the
 * page and loads its thumbnail, shows the play button for media tiles, and syncs the checkbox and
 * the 1-based number with the shared selector. A tap either goes to selection through the selector
 * or is forwarded as a preview click.
 */
package com.belrazo.binder.ui.files;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.sdk.R;

public class PageViewHolder extends SwappingHolder implements View.OnClickListener {

    private final MultiPagesAdapter.OnPreviewClickListener listener;
    private final ImageView mediaIcon;
    private final ImageView thumbnail;
    private final ImageView mediaPlay;
    private final CheckBox selectedCheckBox;
    private final TextView pageInfo;

    /**
     * Set by bind and handed to the listener on each tap; it is null before the first bind.
     */
    private BinderPage page;

    public PageViewHolder(View itemView, MultiSelector selector, MultiPagesAdapter.OnPreviewClickListener listener) {
        super(itemView, selector);
        this.listener = listener;
        itemView.setOnClickListener(this);
        pageInfo = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedCheckBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        itemView.findViewById(R.id.tv_page_comments);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        itemView.findViewById(R.id.web_indicator);
        mediaPlay = (ImageView) itemView.findViewById(R.id.iv_media_play);
        if (mediaPlay != null) {
            mediaPlay.setVisibility(View.GONE);
        }
        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);

        ProgressBar uploading = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        if (uploading != null) {
            uploading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // When tapSelection returns true, the tap went to selection, and the checkbox and listener
        // then read the item view's activated state.
        if (mMultiSelector.tapSelection(this)) {
            if (selectedCheckBox != null) {
                selectedCheckBox.setChecked(super.isActivated());
            }
            if (listener != null) {
                listener.onPreviewSelected(page, super.isActivated());
            }
        } else {
            if (listener != null) {
                listener.onPreviewClick(page);
            }
        }
    }

    public void bind(BinderPage page) {
        this.page = page;

        // This is the code the adapter picked for this position, so the branch matches the
        // inflated layout.
        switch (getItemViewType()) {
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WEB:
            case MultiPagesAdapter.ITEM_VIEW_TYPE_IMAGE:
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WHITEBOARD:
                loadThumbnail();
                break;
            case MultiPagesAdapter.ITEM_VIEW_TYPE_MEDIA:
                loadThumbnail();
                if (mediaPlay != null) {
                    // The page is stored on the play button, so code that reads its tag gets the
                    // page.
                    mediaPlay.setTag(this.page);
                    mediaPlay.setImageResource(R.drawable.play_button);
                    mediaPlay.setVisibility(View.VISIBLE);
                }
                if (mediaIcon != null) {
                    mediaIcon.setVisibility(View.GONE);
                }
                break;
        }

        if (selectedCheckBox != null) {
            selectedCheckBox.setVisibility(mMultiSelector.isSelectable() ? View.VISIBLE : View.GONE);
            // Checked state is looked up by position, with item id 0L.
            selectedCheckBox.setChecked(mMultiSelector.isSelected(getPosition(), 0L));
        }
        if (pageInfo != null) {
            // Position 0 is shown as 1.
            pageInfo.setText(String.valueOf(getPosition() + 1));
        }
    }

    private void loadThumbnail() {
        // A null page, which the adapter gives the image layout, loads no thumbnail.
        if (this.page == null) {
            return;
        }

        if (thumbnail != null) {
            MXImageLoader.loadPageThumbnail(this.page, thumbnail);
        }
    }
}
