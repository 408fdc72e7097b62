/*
 * Feeds a grid RecyclerView with page tiles and tracks their selection. getItemViewType turns each
 * page's type code into one of four layouts. onCreateViewHolder inflates that layout at a fixed
 * height and gives each PageViewHolder the one shared MultiSelector and the current listener.
 * onBindViewHolder then hands the holder its page. Every selection call goes through that shared
 * selector, keyed by position.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class MultiPagesAdapter extends RecyclerView.Adapter<PageViewHolder> {

    public static final int ITEM_VIEW_TYPE_MEDIA = 1;
    public static final int ITEM_VIEW_TYPE_IMAGE = 2;
    public static final int ITEM_VIEW_TYPE_WEB = 3;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 4;

    /**
     * Shared by every holder this adapter creates and by the adapter's own selection methods.
     */
    private final MultiSelector multiSelector = new MultiSelector();
    private OnPreviewClickListener listener;
    /**
     * May be null; getItemCount then reports zero and reload creates a list.
     */
    private List<BinderPage> pages;

    public MultiPagesAdapter() {
        this(null);
    }

    public MultiPagesAdapter(List<BinderPage> list) {
        pages = list;
    }

    public void setListItems(List<BinderPage> pages) {
        this.pages = pages;
        super.notifyDataSetChanged();
    }

    /**
     * Each holder keeps the listener it got in onCreateViewHolder, so a listener set later reaches
     * only holders created afterwards.
     */
    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = null;

        switch (viewType) {
            case ITEM_VIEW_TYPE_MEDIA:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_media, parent, false);
                break;
            case ITEM_VIEW_TYPE_WEB:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_web, parent, false);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_image, parent, false);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_whiteboard, parent, false);
                break;
        }

        Context context = parent.getContext();
        boolean isTablet = AndroidUtils.isTablet(context);
        int height;
        // Height is 240 dp on tablets and 200 dp otherwise, multiplied by UIDevice.getDensity and
        // truncated: with a factor of 2.0 a tablet tile is 480 px, and with 1.5 a phone tile is
        // 300 px.
        if (isTablet) {
            height = (int)(240 * UIDevice.getDensity(context));
        } else {
            height = (int)(200 * UIDevice.getDensity(context));
        }
        ViewGroup.LayoutParams params = new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, height);
        root.setLayoutParams(params);

        return new PageViewHolder(root, multiSelector, listener);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        holder.bind(pages.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        BinderPage page = pages.get(position);
        // A null entry still gets the image layout.
        if (null == page) {
            return ITEM_VIEW_TYPE_IMAGE;
        }
        // Maps the page's type code to the item view type
        switch (page.getType()) {
            case 0:
                return ITEM_VIEW_TYPE_WHITEBOARD;
            case 10:
                return ITEM_VIEW_TYPE_IMAGE;
            case 20:
                return ITEM_VIEW_TYPE_WEB;
            case 30:
            case 40:
            case 70:
                return ITEM_VIEW_TYPE_MEDIA;
            case 50:
                return ITEM_VIEW_TYPE_IMAGE;
            case 60:
                return ITEM_VIEW_TYPE_WEB;
            // Unlisted codes, such as 80, also get the image layout.
            default:
                return ITEM_VIEW_TYPE_IMAGE;
        }
    }

    /**
     * Does nothing when the mode is unchanged. Leaving selection mode clears selections first, and
     * the full refresh rebinds every holder so bind can show or hide its checkbox.
     */
    public void setSelectable(boolean canSelectable) {
        if (multiSelector == null || multiSelector.isSelectable() == canSelectable) {
            return;
        }
        if (!canSelectable) {
            multiSelector.clearSelections();
        }
        multiSelector.setSelectable(canSelectable);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * getItemId is not overridden here, so each position is passed with RecyclerView.NO_ID. No
     * change notification is sent from here.
     */
    public void selectAll() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (multiSelector != null) {
                multiSelector.setSelected(i, getItemId(i), true);
            }
        }
    }

    public void deselect() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (multiSelector != null) {
                multiSelector.setSelected(i, getItemId(i), false);
            }
        }
    }

    /**
     * A null list is ignored. Otherwise the pages are copied into the held list under its lock, so
     * any other holder of that list reference sees the change.
     */
    public void reload(List<BinderPage> pageList) {
        if (null == pageList) {
            return;
        }
        if (this.pages == null) {
            this.pages = new ArrayList<>();
        }

        synchronized (this.pages) {
            this.pages.clear();
            this.pages.addAll(pageList);
            super.notifyDataSetChanged();
        }
    }

    public boolean hasSelectedPages() {
        if (multiSelector != null) {
            List<Integer> positions = multiSelector.getSelectedPositions();
            if (positions != null && !positions.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the selected positions, in the selector's order, to pages in the current list and skips
     * null entries.
     */
    public List<BinderPage> getSelectedPages() {
        List<BinderPage> result = new ArrayList<>();
        if (multiSelector != null) {
            List<Integer> positions = multiSelector.getSelectedPositions();
            if (positions != null) {
                for (int i :positions) {
                    BinderPage page = pages.get(i);
                    if (page != null) {
                        result.add(page);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes pages by equals from the held list and sends no change notification.
     */
    public void removeAll(List<BinderPage> removeList) {
        if (pages != null) {
            pages.removeAll(removeList);
        }
    }

    /**
     * onPreviewClick gets taps the selector did not take; onPreviewSelected gets the tile's
     * activated state after a tap the selector took.
     */
    public interface OnPreviewClickListener {
        void onPreviewClick(BinderPage binderPage);
        void onPreviewSelected(BinderPage binderPage, boolean checked);
    }
}
