/*
 * Backs a RecyclerView of one binder's contents with a single list of DecoratedFile entries: an
 * optional signature folder, a file header, then wrapped folders and files. setListItems rebuilds
 * that list, and sort() reorders it with mComparator using the type and ordering stored by
 * setSortType. Changes to content order, view mode, selection mode and privileges end in
 * notifyDataSetChanged. getItemViewType picks a layout from the entry kind, the list or grid mode
 * and, in grid mode, the first page type; onCreateViewHolder inflates that layout. Selection lives
 * in one MultiSelector that every holder shares and that is keyed by list position.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode;
import com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Static, so every adapter instance holds this same object; setListItems rewrites its
     * indicator flag and time on each call, and the last caller's values apply to all adapters.
     */
    private static DecoratedFile signFolder;
    /**
     * Built once in the static initializer and added again by setListItems on every rebuild; being
     * public and static, it is the same object in every adapter.
     */
    public static DecoratedFile fileHeader;
    /**
     * Grid view-type codes returned by getItemViewType and matched by the literal cases in
     * onCreateViewHolder; the list-mode and structural types use bare literals instead.
     */
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;
    private BinderMemberPrivileges memberPrivileges;
    /**
     * Null until setSortType is called. A null type makes mComparator fall through to
     * compareFiles, so the first order is by updated time, ascending.
     */
    private SortType sortType;
    private SortOrdering sortOrdering;
    /**
     * One instance is handed to every holder created in onCreateViewHolder, so all selection state
     * is kept here and keyed by adapter position.
     */
    private MultiSelector multiSelector;
    /**
     * Assigned only in the constructor. It holds structural rows such as headers, sections and
     * placeholders next to folders and files, so its indexes are the RecyclerView positions.
     */
    private List<DecoratedFile> files;
    private final OnFileItemClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private FileViewMode viewMode = FileViewMode.LIST;
    /**
     * Passed to each bind. setCanWrite does not notify, so a change shows only on rows bound
     * afterwards.
     */
    private boolean canWrite;

    public FilesAdapter(OnFileItemClickListener clickListener, View.OnCreateContextMenuListener menuListener,
            boolean canWrite) {
        this.files = new ArrayList<>();
        this.multiSelector = new MultiSelector();
        this.sortOrdering = SortOrdering.ASC;
        this.itemClickListener = clickListener;
        this.contextMenuListener = menuListener;
        this.canWrite = canWrite;
        // Without stable ids, RecyclerView's default getItemId returns NO_ID, so the selection
        // calls below identify rows by position alone.
        setHasStableIds(false);
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType without a case; every code getItemViewType returns has a case
        // below.
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header,
                        parent, false);
                break;
            case 13:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_sign_file_list_view,
                        parent, false);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view,
                        parent, false);
                break;

            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_new_folder_view,
                        parent, false);
                TextView txvNewFolder = (TextView) view;
                // The new-folder row is the placeholder entry (type 10); its label and branding
                // color are set once here when the holder is created, not on each bind.
                txvNewFolder.setText("+ " + ApplicationDelegate.getString(R.string.New_Folder));
                int brandingColor = OrgBranding.getInstance().getBrandingColor();
                txvNewFolder.setTextColor(brandingColor);
                break;
            case 11:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_header,
                        parent, false);
                break;
            case 12:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_section,
                        parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent,
                        false);
                // Grid cells get a fixed height from applyGridItemSize, while the list and
                // structural layouts keep their own size.
                applyGridItemSize(parent.getContext(), view);
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file,
                        parent, false);
                applyGridItemSize(parent.getContext(), view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent,
                        false);
                applyGridItemSize(parent.getContext(), view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view,
                        parent, false);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent,
                        false);
                applyGridItemSize(parent.getContext(), view);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file,
                        parent, false);
                applyGridItemSize(parent.getContext(), view);
                break;
        }
        // Every holder shares the adapter's multiSelector and both listeners.
        return new FileViewHolder(view, multiSelector, itemClickListener, contextMenuListener);
    }


    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        if (files == null) {
            return;
        }
        DecoratedFile decoratedFile = files.get(position);
        if (decoratedFile == null) {
            return;
        }
        // Folder clicking is switched off for every row before bind runs, whatever the row kind;
        // bind then gets the adapter-wide write flag, mode and privileges.
        holder.setFolderClickable(false);
        holder.bind(decoratedFile, position, canWrite, viewMode, memberPrivileges);

    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order: headers, sections, placeholders and folders keep one
        // layout in both modes, and only file rows depend on viewMode.
        DecoratedFile decoratedFile = files.get(position);
        if (decoratedFile.isFileHeader()) {
            return 1;
        }
        if (decoratedFile.isFileSection()) {
            return 12;
        }
        if (decoratedFile.isPlaceholder()) {
            return 10;
        }
        if (decoratedFile.isFolder()) {
            return 2;
        }
        // In list mode a file row gets 13 if it is a sign file and 9 otherwise, and the page type
        // is never read.
        if (viewMode == FileViewMode.LIST) {
            if (decoratedFile.isSignFile()) {
                return 13;
            }
            return 9;
        }
        // For a BinderFile the first page decides; a BinderPage source is used directly. When
        // there is no page, for example a file whose getFirstPage returns null, the image cell is
        // used.
        EntityBase source = decoratedFile.getSource();
        BinderPage binderPage = null;
        if (source instanceof BinderFile) {
            binderPage = ((BinderFile) source).getFirstPage();
        } else if (source instanceof BinderPage) {
            binderPage = (BinderPage) source;
        }
        if (binderPage == null) {
            return ITEM_VIEW_TYPE_IMAGE;
        }
        // grid cell layout depends on the page type of the first page
        switch (binderPage.getType()) {
            case 10:
            case 50: {
                return ITEM_VIEW_TYPE_IMAGE;
            }
            case 30:
            case 40:
            case 70: {
                return ITEM_VIEW_TYPE_MEDIA;
            }
            case 20:
            case 60: {
                return ITEM_VIEW_TYPE_WEB;
            }
            case 0: {
                return ITEM_VIEW_TYPE_WHITEBOARD;
            }
            // Any page type not listed above also falls back to the image cell.
            default:
                return ITEM_VIEW_TYPE_IMAGE;
        }

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Scans linearly with isSame and returns the first match, or null if there is none.
     * getPosition, by contrast, matches by reference.
     */
    public DecoratedFile getItem(BinderFile binderFile) {
        for (DecoratedFile decoratedFile : files) {
            if (decoratedFile.isSame(binderFile)) {
                return decoratedFile;
            }
        }
        return null;
    }


    /**
     * Refreshes only on a real change. The refresh covers every row because getItemViewType
     * depends on viewMode, so any row may need a different layout.
     */
    public void setFileViewMode(FileViewMode viewMode) {
        if (this.viewMode != viewMode) {
            this.viewMode = viewMode;
            super.notifyDataSetChanged();
        }
    }

    public void showViewModeIcon(boolean isInRead) {

    }

    public boolean isSelectable() {
        return this.multiSelector != null && this.multiSelector.isSelectable();
    }

    /**
     * Does nothing when there is no selector or the mode already matches. Leaving selection mode
     * clears the selections before switching off, so the next time selection mode is entered it
     * starts empty.
     */
    public void setSelectable(boolean selectable) {
        if (this.multiSelector == null || this.multiSelector.isSelectable() == selectable) {
            return;
        }

        if (!selectable) {
            multiSelector.clearSelections();
        }
        this.multiSelector.setSelectable(selectable);

        super.notifyDataSetChanged();
    }

    /**
     * Marks every row whose isProgressDone is true and skips rows still in progress. It ends with
     * a full refresh so the holders redraw their checked state.
     */
    public void selectAll() {
        for (int i = 0, count = getItemCount(); i < count; i++) {
            DecoratedFile item = getItem(i);
            if (item.isProgressDone() && multiSelector != null) {
                this.multiSelector.setSelected(i, getItemId(i), true);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Unmarks exactly the rows selectAll would mark; a row still in progress keeps whatever state
     * it had.
     */
    public void deselect() {
        for (int i = 0, count = getItemCount(); i < count; i++) {
            DecoratedFile item = getItem(i);
            if (item.isProgressDone() && multiSelector != null) {
                this.multiSelector.setSelected(i, getItemId(i), false);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Starts at true and turns false only for a done row that is not a folder, not the file header
     * and not selected. An empty list, or one holding only folders and the header, returns true.
     */
    public boolean isAllItemsSelected() {
        boolean result = true;
        for (int i = 0, count = getItemCount(); i < count; i++) {
            DecoratedFile item = getItem(i);
            if (item != null && item.isProgressDone() && !item.isFolder() && !item.isFileHeader()
                    && (multiSelector != null && !this.multiSelector.isSelected(i, getItemId(i)))) {
                result = false;
            }
        }

        return result;
    }

    public boolean hasSelectedItems() {
        if (multiSelector != null) {
            List<Integer> selectedItems = this.multiSelector.getSelectedPositions();
            return selectedItems != null && !selectedItems.isEmpty();
        }
        return false;
    }

    /**
     * Follows the selector's position order and drops folders, the file header and sections. Every
     * other selected entry is cast to BinderFile, so its source must be one.
     */
    public List<BinderFile> getSelectedFiles() {
        List<BinderFile> selectedFiles = new ArrayList<>();
        if (multiSelector != null) {
            List<Integer> selectedItems = this.multiSelector.getSelectedPositions();
            if (selectedItems != null) {
                for (int idx : selectedItems) {
                    DecoratedFile decoratedFile = files.get(idx);
                    if (!decoratedFile.isFolder() && !decoratedFile.isFileHeader()
                            && !decoratedFile.isFileSection()) {
                        selectedFiles.add((BinderFile) decoratedFile.getSource());
                    }
                }
            }
        }
        return selectedFiles;
    }

    /**
     * Looks only at the position the selector lists last. If that row is a folder or the file
     * header, the result is null without checking earlier selections.
     */
    public BinderFile getLastSelectedFile() {
        if (multiSelector != null && (files != null)) {
            List<Integer> selectedItems = this.multiSelector.getSelectedPositions();
            if (selectedItems != null && (!selectedItems.isEmpty())) {
                Integer lastIndex = selectedItems.get(selectedItems.size() - 1);
                if ((lastIndex != -1)) {
                    DecoratedFile decoratedFile = files.get(lastIndex);
                    // if not folder
                    if (!decoratedFile.isFolder() && !decoratedFile.isFileHeader()) {
                        return (BinderFile) decoratedFile.getSource();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks only at the entry right after the given file. Example: with [file header, A, B],
     * getNextFile(A) is B and getNextFile(B) is null. If a folder or the header follows, the
     * result is also null.
     */
    public BinderFile getNextFile(BinderFile file) {
        if (file != null && (files != null)) {
            DecoratedFile item = getItem(file);
            if (item != null) {
                int idx = files.indexOf(item);
                idx++;
                if (idx < files.size()) {
                    DecoratedFile decoratedFile = files.get(idx);
                    if (decoratedFile != null) {
                        if (!decoratedFile.isFolder() && !decoratedFile.isFileHeader()) {
                            return (BinderFile) decoratedFile.getSource();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * True for folder headers, the file header and sections. A position at or past the end returns
     * false instead of throwing.
     */
    public boolean isHeader(int position) {
        if (position >= files.size()) {
            return false;
        }
        DecoratedFile decoratedFile = files.get(position);
        return decoratedFile.isFolderHeader() || decoratedFile.isFileHeader() || decoratedFile.isFileSection();

    }

    /**
     * Rebuilds the whole list: it clears it, adds the shared sign folder only when showSign is
     * true, adds the file header, wraps each folder and file, then sorts and refreshes once.
     * Because Collections.sort is stable, this insertion order survives only among entries that
     * compare as equal.
     */
    public void setListItems(List<BinderFolder> updateFolderList, List<BinderFile> updateFileList, boolean showSign, boolean isSigningEnabled, long modifiedTime) {
        synchronized (files) {
            if (files != null) {

                files.clear();
            }
        }
        if (showSign) {
            signFolder.setShowSignIndicator(isSigningEnabled);
            signFolder.setLastSignModifiedTime(modifiedTime);
            add(signFolder);
        }

        add(fileHeader);

        if (updateFolderList != null) {
            for (BinderFolder binderFolder : updateFolderList) {
                add(binderFolder);
            }
        }

        if (updateFileList != null) {
            for (BinderFile binderFile : updateFileList) {
                add(binderFile);
            }
        }
        sort();
    }

    /**
     * Bounds-checked: a negative or too-large position returns null instead of throwing.
     */
    public DecoratedFile getItem(int pos) {
        return files != null && pos >= 0 && pos < files.size() ? files.get(pos) : null;
    }

    /**
     * Only this overload skips an entry that is already present. The BinderFolder and BinderFile
     * overloads append a new wrapper each time, and none of the three sorts or notifies.
     */
    public void add(DecoratedFile decoratedFile) {
        if (!files.contains(decoratedFile)) {
            files.add(decoratedFile);
        }

    }

    public void add(BinderFolder binderFolder) {
        DecoratedFile decoratedFile = DecoratedFile.wrap(binderFolder);
        files.add(decoratedFile);
    }

    /**
     * Returns the new wrapper to the caller; the row appears only after the caller sorts or
     * notifies.
     */
    public DecoratedFile add(BinderFile binderFile) {
        DecoratedFile decoratedFile = DecoratedFile.wrap(binderFile);
        files.add(decoratedFile);
        return decoratedFile;
    }


    /**
     * Removes only the first entry that matches by isSame and does not notify or re-sort; the
     * caller must refresh.
     */
    public void remove(BinderFolder binderFolder) {
        for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
            DecoratedFile decoratedFile = (DecoratedFile) iterator.next();
            if (decoratedFile != null && decoratedFile.isSame(binderFolder)) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Does the same first-match removal while holding the lock on files, and also leaves the
     * refresh to the caller.
     */
    public void remove(BinderFile binderFile) {
        synchronized (files) {
            for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
                DecoratedFile decoratedFile = (DecoratedFile) iterator.next();
                if (decoratedFile != null && decoratedFile.isSame(binderFile)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Re-sorts the whole list and refreshes every row, exactly like sort().
     */
    public void update(EntityBase entity) {
        Collections.sort(this.files, mComparator);
        super.notifyDataSetChanged();
    }

    public void sort() {
        Collections.sort(this.files, mComparator);
        super.notifyDataSetChanged();
    }

    /**
     * The NAME and TYPE branches and compareFiles share these precedence rules. The folder header
     * comes first, then placeholders. The email folder comes before the sign folder, which comes
     * before other folders. Folders come before files in ASC but after them in DESC, and the file
     * header comes before every file. Only the last tie-break differs: NAME compares names
     * ignoring case, TYPE compares getSortFileType, and every other type, including a null
     * sortType, goes straight to compareFiles.
     */
    public Comparator<DecoratedFile> mComparator = new Comparator<DecoratedFile>() {
        @Override
        public final int compare(DecoratedFile file1, DecoratedFile file2) {
            if (sortType == SortType.NAME) {
                if (file1.isFolderHeader()) {
                    return -1;
                } else if (file2.isFolderHeader()) {
                    return 1;
                } else if (file1.isPlaceholder()) {
                    return -1;
                } else if (file2.isPlaceholder()) {
                    return 1;
                } else {
                    if (file1.isSignFolder()) {
                        if (file2.isEmailFolder()) {
                            return 1;
                        } else if (file2.isFolder()) {
                            return -1;
                        } else {
                            return sortOrdering == SortOrdering.ASC ? -1 : 1;
                        }
                    } else if (file1.isEmailFolder()) {
                        if (file2.isSignFolder() || file2.isFolder()) {
                            return -1;
                        } else {
                            return sortOrdering == SortOrdering.ASC ? -1 : 1;
                        }
                    } else if (file1.isFolder()) {
                        if (file2.isEmailFolder() || file2.isSignFolder()) {
                            return 1;
                        } else if (file2.isFolder()) {
                            String name1 = file1.getName();
                            String name2 = file2.getName();
                            // Two named folders are compared ignoring case, and only an exact tie
                            // falls back to compareFiles. If either name is empty, file1 is placed
                            // first in ASC and second in DESC.
                            if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                                int compare = name1.compareToIgnoreCase(name2);
                                if (compare != 0) {
                                    return sortOrdering == SortOrdering.ASC ? compare : -compare;
                                } else {
                                    return compareFiles(file1, file2);
                                }
                            } else {
                                return sortOrdering == SortOrdering.ASC ? -1 : 1;
                            }
                        } else {
                            return sortOrdering == SortOrdering.ASC ? -1 : 1;
                        }
                    } else if (file2.isFolder()) {
                        return sortOrdering == SortOrdering.ASC ? 1 : -1;
                    } else if (file1.isFileHeader()) {
                        return -1;
                    } else if (file2.isFileHeader()) {
                        return 1;
                    } else {
                        String name1 = file1.getName();
                        String name2 = file2.getName();
                        if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                            // Example: "Alpha" against "beta" gives a negative value, so Alpha
                            // comes first in ASC, and the negated value puts beta first in DESC.
                            // Equal or empty names fall through to compareFiles.
                            int compare = name1.compareToIgnoreCase(name2);
                            if (compare != 0) {
                                return sortOrdering == SortOrdering.ASC ? compare : -compare;
                            }
                        }
                        return compareFiles(file1, file2);
                    }
                }
            } else if (sortType == SortType.TYPE) {
                if (file1.isFolderHeader()) {
                    return -1;
                }
                if (file2.isFolderHeader()) {
                    return 1;
                }
                if (file1.isPlaceholder()) {
                    return -1;
                }
                if (file2.isPlaceholder()) {
                    return 1;
                }
                if (file1.isSignFolder()) {
                    if (file2.isEmailFolder()) {
                        return 1;
                    }
                    if (file2.isFolder()) {
                        return -1;
                    }
                    return sortOrdering == SortOrdering.ASC ? -1 : 1;
                }
                if (file1.isEmailFolder()) {
                    if (file2.isSignFolder() || file2.isFolder()) {
                        return -1;
                    } else {
                        return sortOrdering == SortOrdering.ASC ? -1 : 1;
                    }
                } else if (file1.isFolder()) {
                    if (file2.isEmailFolder() || file2.isSignFolder()) {
                        return 1;
                    } else if (file2.isFolder()) {
                        // Under TYPE, folders are ordered among themselves by updated time, not by
                        // name.
                        return compareFiles(file1, file2);
                    }
                    return sortOrdering == SortOrdering.ASC ? -1 : 1;
                } else if (file2.isFolder()) {
                    return sortOrdering == SortOrdering.ASC ? 1 : -1;
                } else if (file1.isFileHeader()) {
                    return -1;
                } else if (file2.isFileHeader()) {
                    return 1;
                } else {
                    // Files are grouped by getSortFileType, ignoring case. Updated time breaks
                    // ties and handles empty types.
                    String type1 = file1.getSortFileType();
                    String type2 = file2.getSortFileType();
                    if (!TextUtils.isEmpty(type1) && !TextUtils.isEmpty(type2)) {
                        int compare = type1.compareToIgnoreCase(type2);
                        if (compare != 0) {
                            return sortOrdering == SortOrdering.ASC ? compare : -compare;
                        }
                    }
                    return compareFiles(file1, file2);
                }
            } else {
                return compareFiles(file1, file2);
            }
        }
    };

    /**
     * Applies the same precedence as the comparator branches, with updated time as the only key.
     * Example: times 100 and 200 return -1 in ASC, so the older entry comes first, and 1 in DESC.
     * Equal times return 0, and the stable sort then keeps their insertion order.
     */
    @Nullable
    private int compareFiles(DecoratedFile file1, DecoratedFile file2) {
        if (file1.isFolderHeader()) {
            return -1;
        }
        if (file2.isFolderHeader()) {
            return 1;
        }
        if (file1.isPlaceholder()) {
            return -1;
        }
        if (file2.isPlaceholder()) {
            return 1;
        }
        if (file1.isSignFolder()) {
            if (file2.isEmailFolder()) {
                return 1;
            }
            if (file2.isFolder()) {
                return -1;
            }
            return sortOrdering == SortOrdering.ASC ? -1 : 1;
        }
        if (file1.isEmailFolder()) {
            if (file2.isSignFolder() || file2.isFolder()) {
                return -1;
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (file1.isFolder()) {
            if (file2.isEmailFolder() || file2.isSignFolder()) {
                return 1;
            }
            if (file2.isFolder()) {
                long createTime1 = file1.getUpdatedTime();
                long createTime2 = file2.getUpdatedTime();
                if (createTime1 < createTime2) {
                    return sortOrdering == SortOrdering.ASC ? -1 : 1;
                }
                if (createTime1 > createTime2) {
                    return sortOrdering == SortOrdering.ASC ? 1 : -1;
                }
                return 0;
            }
            return sortOrdering == SortOrdering.ASC ? -1 : 1;
        } else if (file2.isFolder()) {
            return sortOrdering == SortOrdering.ASC ? 1 : -1;
        } else if (file1.isFileHeader()) {
            return -1;
        } else if (file2.isFileHeader()) {
            return 1;
        } else {
            long createTime1 = file1.getUpdatedTime();
            long createTime2 = file2.getUpdatedTime();
            if (createTime1 < createTime2) {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
            if (createTime1 > createTime2) {
                return sortOrdering == SortOrdering.ASC ? 1 : -1;
            }
            return 0;
        }
    }

    private static void applyGridItemSize(Context context, View view) {
        // Height is 240 scaled by UIDevice.getDensity on tablets and 200 otherwise, truncated to
        // int. At a density of 2.0 that gives 480 or 400 pixels. The width is MATCH_PARENT, so the
        // GridLayoutManager span sets it.
        int height = AndroidUtils.isTablet(context) ? (int) (UIDevice.getDensity(context) * 240) : (int) (UIDevice
                .getDensity(context) * 200);
        GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(lp);
    }

    /**
     * Returns true at the first non-null entry that is neither a folder nor the file header.
     * Unlike showEmpty, it does not exclude sections, placeholders or the folder header.
     */
    public boolean hasFiles() {
        if (files == null) {
            return false;
        }
        for (DecoratedFile decoratedFile : files) {
            if (decoratedFile != null && !decoratedFile.isFolder() && !decoratedFile.isFileHeader()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every entry is a folder header, the file header, a placeholder or a section, and
     * also for an empty list. Any other entry makes it false.
     */
    public boolean showEmpty() {
        for (DecoratedFile decoratedFile : files) {
            if (!decoratedFile.isFolderHeader() && !decoratedFile.isFileHeader()
                    && !decoratedFile.isPlaceholder() && !decoratedFile.isFileSection()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by reference (==) and looks only at BinderFile sources, unlike getItem(BinderFile),
     * which uses isSame. It returns -1 when there is no match, including for an equal but
     * different instance.
     */
    public int getPosition(BinderFile binderFile) {
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                DecoratedFile decoratedFile = files.get(i);
                EntityBase entityBase = decoratedFile.getSource();
                if (entityBase instanceof BinderFile) {
                    if (binderFile == entityBase) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The privileges are passed into every bind, so all rows are refreshed.
     */
    public void setMemberPrivileges(BinderMemberPrivileges privileges) {
        this.memberPrivileges = privileges;
        notifyDataSetChanged();
    }

    public enum SortType {
        NAME(0), DATE(1), TYPE(2), AUTHOR(3);

        /**
         * Stored by FilesFragment through this enum and turned back into a value by getType; the
         * sort menu passes its item order in here.
         */
        private int index;

        SortType(int index) {
            this.index = index;
        }

        public final int getIndex() {
            return this.index;
        }

        /**
         * Unknown indexes fall back to DATE; for example, getType(7) returns DATE.
         */
        public static SortType getType(int index) {
            for (SortType type : SortType.values()) {
                if (type.getIndex() == index) {
                    return type;
                }
            }
            return DATE;
        }
    }

    public enum SortOrdering {
        ASC(0), DESC(1);

        private int index;

        SortOrdering(int index) {
            this.index = index;
        }

        public final int getIndex() {
            return this.index;
        }

        /**
         * Unknown indexes fall back to ASC.
         */
        public static SortOrdering getOrdering(int index) {
            for (SortOrdering ordering : SortOrdering.values()) {
                if (ordering.getIndex() == index) {
                    return ordering;
                }
            }
            return ASC;
        }
    }

    static {
        // Runs once when the class loads, so both labels keep the strings ApplicationDelegate
        // returns at that moment, and ApplicationDelegate must already be able to supply them.
        signFolder = DecoratedFile.newSignFolder(ApplicationDelegate.getString(R.string.Signature_Files));
        fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
    }

    /**
     * Only stores the two values; nothing is reordered until sort() or update() runs, which the
     * sort menu listener does right after calling this.
     */
    public void setSortType(SortType sortType, SortOrdering sortOrdering) {
        this.sortType = sortType;
        this.sortOrdering = sortOrdering;
    }
}
