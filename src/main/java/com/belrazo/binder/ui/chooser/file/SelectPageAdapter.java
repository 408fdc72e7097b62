/*
 * Backs a grid RecyclerView that shows a folder's subfolders and files, each group led by a header
 * row that is added the first time an item of that group arrives. Callers fill it with clear and
 * the two add methods, which do not notify, then call sort, which orders the list with
 * FilesAdapter's comparator and notifies once. Each row's view type picks its layout: headers and
 * folder tiles keep their layout sizes, while file cells get a computed grid size. Stable IDs come
 * from fixed header IDs or the source entity's sequence, and file cells are numbered by their
 * distance from the file header.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectPageAdapter extends RecyclerView.Adapter<PageSelectViewHolder> {
    /**
     * View types returned by getItemViewType; the four file-cell types are the ones sized by
     * applyGridItemSize.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 1;
    public static final int ITEM_VIEW_TYPE_IMAGE = 2;
    public static final int ITEM_VIEW_TYPE_WEB = 3;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 4;
    public static final int ITEM_VIEW_TYPE_HEADER = 5;
    public static final int ITEM_VIEW_TYPE_FOLDER_SMALL = 6;

    /**
     * Fixed stable IDs for the two header rows; other rows use their entity's sequence.
     */
    public static final int ITEM_ID_FOLDERS = 1;
    public static final int ITEM_ID_FILES = 2;

    /**
     * Each adapter builds its own headers. contains and indexOf compare against this instance's
     * ones.
     */
    private DecoratedFile folderHeader; //header
    private DecoratedFile fileHeader; //header

    private List<DecoratedFile> items = new ArrayList<>();
    /**
     * One selector instance is handed to every view holder created here.
     */
    private MultiSelector selector = new MultiSelector();
    private final FilesAdapter.OnFileItemClickListener fileItemClickListener;
    private final OnPreviewClickListener previewClickListener;

    public SelectPageAdapter(final OnPreviewClickListener previewClickListener, final FilesAdapter.OnFileItemClickListener fileItemClickListener) {
        this.previewClickListener = previewClickListener;
        this.fileItemClickListener = fileItemClickListener;
        this.selector.setSelectable(false);
        this.folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        this.fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
        // Makes RecyclerView use getItemId, so rows keep their identity across the
        // notifyDataSetChanged in sort.
        setHasStableIds(true);
    }

    /**
     * Used by the fragment's span lookup to stretch header rows across the grid; pos must be
     * inside the list, since items.get throws otherwise.
     */
    public boolean isHeader(int pos) {
        DecoratedFile item = items.get(pos);
        return item.isFolderHeader() || item.isFileHeader();
    }
    @Override
    public PageSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Only the four file-cell types get the computed grid size; header and folder views keep
        // the size from their layouts.
        switch (viewType) {
            case ITEM_VIEW_TYPE_MEDIA:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_media, parent, false);
                applyGridItemSize(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_image, parent, false);
                applyGridItemSize(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_WEB:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_web, parent, false);
                applyGridItemSize(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_whiteboard, parent, false);
                applyGridItemSize(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case ITEM_VIEW_TYPE_FOLDER_SMALL:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
        }
        return new PageSelectViewHolder(v, selector, previewClickListener, fileItemClickListener);
    }

    @Override
    public void onBindViewHolder(PageSelectViewHolder holder, int position) {
        final DecoratedFile item = items.get(position);

        // Binds first, then sets the page number for rows that are not folders.
        holder.bind(item);
        if (!item.isFolder()) {
            int pos = items.indexOf(fileHeader); //page number
            if (pos != -1) {
                // Numbering counts from the file header: with the header at index 3, the row at
                // position 5 shows 2. With no file header in the list, no number is set.
                holder.setPageNumber(position - pos);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile item = items.get(position);
        // A null entry falls back to the image cell instead of failing.
        if (item == null) {
            return ITEM_VIEW_TYPE_IMAGE;
        }
        if (item.isFolderHeader() || item.isFileHeader()) {
            return ITEM_VIEW_TYPE_HEADER;
        } else if (item.isFolder()) {
            return ITEM_VIEW_TYPE_FOLDER_SMALL;
        }

        // Only a BinderFile's first page decides the cell type; a file without a first page, a
        // page type outside the listed codes, and any source that is not a BinderFile all fall
        // back to the image cell.
        final EntityBase binderItem = item.getSource();
        if (binderItem instanceof BinderFile) {
            BinderFile file = (BinderFile) binderItem;
            BinderPage page = file.getFirstPage();
            if (page != null) {
                // map the first page's type to a grid cell type
                switch (page.getType()) {
                    case 30:
                    case 40:
                    case 70:
                        return ITEM_VIEW_TYPE_MEDIA;
                    case 20:
                    case 60:
                        return ITEM_VIEW_TYPE_WEB;
                    case 10:
                    case 50:
                        return ITEM_VIEW_TYPE_IMAGE;
                    case 0:
                        return ITEM_VIEW_TYPE_WHITEBOARD;
                }
                return ITEM_VIEW_TYPE_IMAGE;
            } else {
                return ITEM_VIEW_TYPE_IMAGE;
            }

        } else {
            return ITEM_VIEW_TYPE_IMAGE;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The folder header is appended only when missing, so when folders are added before files, as
     * setListItems does, it precedes them; nothing is notified until sort.
     */
    public void add(BinderFolder folder) {
        if (!items.contains(folderHeader)) {
            items.add(folderHeader);
        }
        items.add(DecoratedFile.wrap(folder));
    }

    /**
     * Same rule for the file header, which is appended before the first file added.
     */
    public void add(BinderFile file) {
        if (!items.contains(fileHeader)) {
            items.add(fileHeader);
        }
        items.add(DecoratedFile.wrap(file));
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            return super.getItemId(position);
        }

        // Header rows get their fixed IDs; other rows use the sequence of the wrapped folder, file
        // or page, and any other source falls back to RecyclerView's default ID.
        final DecoratedFile item = items.get(position);
        if (item.isFolderHeader()) {
            return ITEM_ID_FOLDERS;
        } else if (item.isFileHeader()) {
            return ITEM_ID_FILES;
        }

        final EntityBase source = item.getSource();
        if (source instanceof BinderFolder) {
            BinderFolder f = (BinderFolder) source;
            return f.getSequence();
        } else if (source instanceof BinderFile) {
            BinderFile f = (BinderFile) source;
            return f.getSequence();
        } else if (source instanceof BinderPage) {
            BinderPage p = (BinderPage) source;
            return p.getSequence();
        }
        return super.getItemId(position);
    }

    /**
     * Does not notify the RecyclerView; setListItems relies on the sort after refilling to do
     * that.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Returns null for a negative or too-large position instead of throwing, which the fragment's
     * click handler checks.
     */
    public DecoratedFile getItem(final int position) {
        return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    /**
     * Where headers land after sorting is decided by FilesAdapter.FILE_COMPARATOR;
     * notifyDataSetChanged here is the only refresh that follows clear and add.
     */
    public void sort() {
        Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
        notifyDataSetChanged();
    }

    /**
     * Sizes are in pixels. Tablets use a fixed 196 by 233 cell. Phones split the screen width less
     * 40 into two columns and keep the tablet aspect, since 233/196 is about 1.1887755: a
     * 1080-pixel screen gives (1080-40)/2 = 520 wide and 520*1.1887755, about 618, high.
     */
    private static void applyGridItemSize(Context context, View item) {
        int itemWidth;
        int itemHeight;

        if (AndroidUtils.isTablet(context)) {
            itemWidth = 196;
            itemHeight = 233;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            itemWidth = (displayMetrics.widthPixels - 40) / 2;
            itemHeight = (int) (itemWidth * 1.1887755F);
        }
        item.setLayoutParams(new GridLayoutManager.LayoutParams(itemWidth, itemHeight));
    }

    /**
     * Handed to every view holder together with the file-item listener.
     */
    public interface OnPreviewClickListener {
        void onPreviewClick(DecoratedFile item);
    }

}
