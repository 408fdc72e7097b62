/*
 * Feeds a RecyclerView with DecoratedFile rows for choosing folders and files, with optional
 * "Folders" and "Files" header rows. Items arrive either wholesale through reload, which sorts
 * them with FILE_COMPARATOR and refreshes, or one at a time through add and remove. Those two
 * leave sorting and change notification to a later sort call. getItemViewType maps each row to a
 * header, folder or file layout. Each holder shares the adapter's MultiSelector, and
 * getSelectedItems splits its selected positions into BinderFile and BinderFolder lists.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SelectFolderAdapter extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * View type codes for thumbnail layouts; onCreateViewHolder also handles the literal codes 1,
     * 2, 8 and 9.
     */
    public static final int ITEM_VIEW_TYPE_GROUP  = 7;
    public static final int ITEM_VIEW_TYPE_MEDIA  = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE  = 4;
    public static final int ITEM_VIEW_TYPE_WEB  = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD  = 6;

    /**
     * Static, so all instances share this pair and each constructor replaces it. add checks for
     * these exact objects, so it inserts at most one header of each kind.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;

    private List<DecoratedFile> items;
    private MultiSelector selector;
    private FilesAdapter.OnFileItemClickListener clickListener;

    /**
     * Orders rows as: folder header, placeholders, sign folders, folders newest first, file
     * header, then files newest first. Each rule tests f1 before f2, and the first rule that
     * matches decides. For example, a placeholder compared with a folder returns -1 at the
     * placeholder check, before any dates are read.
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile f1, DecoratedFile f2) {

            if (f1.isFolderHeader()) {
                return -1;
            }

            if (f2.isFolderHeader()) {
                return 1;
            }

            if (f1.isPlaceholder()) {
                return f2.isPlaceholder() ? 0 : -1;
            }

            if (f2.isPlaceholder()) {
                return 1;
            }

            if (f1.isSignFolder()) {
                return f2.isSignFolder() ? 0 : -1;
            }

            if (f2.isSignFolder()) {
                return 1;
            }

            // Sort folder first
            if (f1.isFolder()) {
                if (f2.isFolder()) {
                    // Descending order for folder by updated date
                    long f1Date = f1.getUpdatedTime();
                    long f2Date = f2.getUpdatedTime();
                    if (f1Date < f2Date) {
                        return 1;
                    } else if (f1Date > f2Date) {
                        return -1;
                    } else
                        return 0;
                }

                // A folder precedes any row still undecided at this point, including the file
                // header.
                return -1;
            }

            if (f2.isFolder()) {
                return 1;
            }

            if (f1.isFileHeader()) {
                return -1;
            }

            if (f2.isFileHeader()) {
                return 1;
            }

            // Descending order for file by updated date
            long f1Date = f1.getUpdatedTime();
            long f2Date = f2.getUpdatedTime();
            if (f1Date < f2Date) {
                return 1;
            } else if (f1Date > f2Date) {
                return -1;
            } else {
                // On equal times, a file section sorts ahead of a plain file.
                if (f1.isFileSection()) {
                    return -1;
                }
                if (f2.isFileSection()) {
                    return 1;
                }
                return 0;
            }
        }
    };

    public SelectFolderAdapter(FilesAdapter.OnFileItemClickListener listener) {
        items = new ArrayList<>();
        selector = new MultiSelector();
        clickListener = listener;
        // init folder/file header files
        folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1: // header
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 2: // folder in list view
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 8: // folder in tile view
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 9: // file in list view
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;
        }
        // Every holder gets the same selector, so selections made in rows are the ones
        // getSelectedItems reads.
        return new FileViewHolder(view, selector, false, false, clickListener);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Rows are always bound in LIST mode.
        holder.bind(items.get(position), position, true, FilesAdapter.FileViewMode.LIST);
    }

    @Override
    public int getItemViewType(int position) {
        final DecoratedFile item = items.get(position);
        // Headers are tested first, so a header gets code 1 even if it also reports isFolder. Any
        // other non-folder row gets the list-file code 9.
        if (item.isFolderHeader() || item.isFileHeader()) {
            return 1;
        }

        if (item.isFolder()) {
            return 2;
        }

        return 9;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectable(boolean isSelectable) {
        // Nothing happens when the mode is unchanged. Turning selection off clears selections
        // first, so none carry over into the next selectable session.
        if (selector != null && selector.isSelectable() != isSelectable) {
            if (!isSelectable) {
                selector.clearSelections();
            }
            selector.setSelectable(isSelectable);
            super.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public List[] getSelectedItems() {
        List<BinderFile> files = new ArrayList<>();
        List<BinderFolder> folders = new ArrayList<>();

        if (selector != null) {
            List<Integer> selections = selector.getSelectedPositions();
            if (selections != null) {
                for (int pos : selections) {
                    DecoratedFile dfile = items.get(pos);
                    if (dfile.isFolder()) {
                        folders.add((BinderFolder) dfile.getSource());
                    } else {
                        files.add((BinderFile) dfile.getSource());
                    }
                }
            }
        }

        return new List[] {files, folders};
    }

    public boolean isHeader(int position) {
        DecoratedFile file = items.get(position);
        return file.isFolderHeader() || file.isFileHeader();
    }

    public void reload(List<DecoratedFile> updateItems) {
        // Null or empty input returns early and leaves the previous rows shown; clear is the way
        // to empty the list.
        if (items == null || updateItems == null || updateItems.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(updateItems);
        Collections.sort(items, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            // Does not notify the RecyclerView, so the caller must.
            items.clear();
        }
    }

    public DecoratedFile getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void add(BinderFolder folder) {
        // Neither add method sorts or notifies; call sort afterwards to put headers and items in
        // place and refresh the view.
        if (! items.contains(folderHeader)) {
            items.add(folderHeader);
        }
        items.add(DecoratedFile.wrap(folder));
    }

    public void add(BinderFile file) {
        if (! items.contains(fileHeader)) {
            items.add(fileHeader);
        }
        items.add(DecoratedFile.wrap(file));
    }

    public void remove(BinderFolder folder) {
        // remove folder
        for (Iterator<DecoratedFile> iter = items.iterator(); iter.hasNext();) {
            DecoratedFile f = iter.next();
            if (f != null && f.getSource() == folder) {
                iter.remove();
                break;
            }
        }
        // check if folder empty
        boolean folderEmpty = true;
        for (Iterator<DecoratedFile> iter = items.iterator(); iter.hasNext();) {
            DecoratedFile f = iter.next();
            // The folder header itself is skipped, so it does not count as a remaining folder.
            if (f != null && f.isFolder() && !f.isFolderHeader()) {
                folderEmpty = false;
                break;
            }
        }
        if (folderEmpty) {
            // Only the folder header is dropped here, never the file header, and the RecyclerView
            // is not notified.
            items.remove(folderHeader);
        }
    }

    public void sort() {
        Collections.sort(items, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    private static void applyThumbnailSize(Context context, View view) {
        float density = UIDevice.getDensity(context);
        // Index 1 of the thumbnail size array is scaled by screen density; for example, a value of
        // 100 at density 2.0 gives a row 200 px high. The width fills the parent.
        int itemHeight = AndroidUtils.isTablet(context) ?
                (int) (AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] * density) :
                (int) (AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1] * density);
        view.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
    }
}
