/*
 * Feeds a RecyclerView with one flat, sorted list of DecoratedFile entries that mixes shared
 * header and placeholder rows, folders, files and, in list mode, month date sections. Callers load
 * content with setListItems, or change it with add, remove and update. sort() then orders the list
 * through FILE_COMPARATOR and notifies the view. getItemViewType picks a layout number from the
 * entry kind and the current FileViewMode, and onCreateViewHolder inflates the matching layout
 * into a FileViewHolder that shares this adapter's MultiSelector and listeners. Date sections live
 * both in the list and in a map keyed by month value, and each file entry is linked to its section
 * so that an emptied section can be dropped.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Tile-mode view type numbers. List-mode and header rows use the bare literals 1, 2, 9, 10,
     * 11, 12 and 13 in getItemViewType and onCreateViewHolder, so any new type must avoid all of
     * these values.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;
    public static final int ITEM_ID_FOLDERS = 1;
    public static final int ITEM_ID_FILES = 2;
    public static final int ITEM_ID_FOLDER = 3;
    public static final int ITEM_ID_FILE = 4;

    /**
     * Ordering used by sort(): folder header, then placeholder rows, then the sign folder, then
     * folders, then the file header, then files and date sections. For example, a folder with time
     * 5 still precedes a file with time 1, because the folder check returns before any times are
     * compared.
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile lhs, DecoratedFile rhs) {
            if (lhs.isFolderHeader()) {
                return -1; // sort folder header to the first.
            }

            if (rhs.isFolderHeader()) {
                return 1;
            }

            if (lhs.isPlaceholder()) {
                return -1; // sort place holder to the first.
            }

            if (rhs.isPlaceholder()) {
                return 1;
            }

            if (lhs.isSignFolder()) {
                return -1;
            }

            if (rhs.isSignFolder()) {
                return 1;
            }

            // sort folder first.
            if (lhs.isFolder()) {
                if (!rhs.isFolder()) {
                    return -1;
                }

                // Two folders compare only by updated time, oldest first. Equal times return 0, so
                // the stable Collections.sort keeps their insertion order.
                long lhs_ut = lhs.getUpdatedTime();
                long rhs_ut = rhs.getUpdatedTime();
                if (lhs_ut < rhs_ut) {
                    return -1;
                } else if (lhs_ut > rhs_ut) {
                    return 1;
                }

                return 0;
            }

            if (rhs.isFolder()) {
                return 1;
            }

            // sort files header to the first.
            if (lhs.isFileHeader()) {
                return -1;
            }

            if (rhs.isFileHeader()) {
                return 1;
            }

            // Files and sections share one time scale, so each section lands among the files by
            // its own time value.
            long lhs_ut = lhs.getUpdatedTime();
            long rhs_ut = rhs.getUpdatedTime();

            if (lhs_ut < rhs_ut) {
                return -1;
            } else if (lhs_ut > rhs_ut) {
                return 1;
            }

            // sort section to the first.
            if (lhs.isFileSection()) {
                return -1;
            }

            if (rhs.isFileSection()) {
                return 1;
            }

            return 0;
        }
    };

    /**
     * Shared static rows, resolved from string resources once when the class is loaded. Every
     * adapter instance reuses these same objects, so state set on them, such as the sign indicator
     * or the view mode icon, is seen by all adapters.
     */
    public static DecoratedFile folderHeader = DecoratedFile.newFolderHeader(
            ApplicationDelegate.getString(R.string.Folders));
    public static DecoratedFile fileHeader = DecoratedFile.newFileHeader(
            ApplicationDelegate.getString(R.string.Files));
    public static DecoratedFile newFolderHolder = DecoratedFile.newFolderHolder("+ " + ApplicationDelegate.getString(R.string.New_Folder));
    public static DecoratedFile signFolderHolder = DecoratedFile.newSignFolder(
            ApplicationDelegate.getString(R.string.Signature_Files));

    private final OnFileItemClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    /**
     * Backing list in display order. Selector positions and holder positions index straight into
     * it, so any change to it needs a notify call before the view matches.
     */
    private List<DecoratedFile> files = new ArrayList<>();
    /**
     * Date sections by month key. The map keeps sections even in TILE mode, when they are absent
     * from files, so that switching back to LIST can re-add them.
     */
    private Map<Long, DecoratedFile> fileSections = new HashMap<>(); // for fast find section
    private FileViewMode viewMode = FileViewMode.LIST;

    private boolean canWrite;
    private BinderMemberPrivileges memberPrivileges;

    /**
     * Selection state by position, handed to every FileViewHolder created here.
     */
    private MultiSelector selector = new MultiSelector();

    public FilesAdapter(OnFileItemClickListener itemClickListener,
            View.OnCreateContextMenuListener contextMenuListener, boolean canWrite) {
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.canWrite = canWrite;
        // With stable ids off and getItemId not overridden, getItemId returns RecyclerView.NO_ID,
        // so selection is effectively driven by position alone.
        super.setHasStableIds(false);
    }

    /**
     * Only stores the value. Rows pick it up when next bound, since no notify call is made here.
     */
    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        // The case numbers must match what getItemViewType returns. Tile types also get a fixed
        // row height from applyItemLayoutParams.
        switch (viewType) {
            case 2:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_folder_list_view, viewGroup,
                        false);
                break;
            case 9:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_file_list_view, viewGroup,
                        false);
                break;
            case 13:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_sign_file_list_view, viewGroup,
                        false);
                break;
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_file_header, viewGroup, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_media_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_image_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_WEB:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_web_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_whiteboard_file, viewGroup,
                        false);
                applyItemLayoutParams(viewGroup.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_multi_pages_file, viewGroup,
                        false);
                applyItemLayoutParams(viewGroup.getContext(), v);
                break;
            // The new-folder row's text is set when the holder is created rather than at bind
            // time, and it is coloured with the branding colour.
            case 10:
                TextView tv = (TextView) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_new_folder_view, viewGroup, false);
                tv.setText("+ " + ApplicationDelegate.getString(R.string.New_Folder));
                tv.setTextColor(OrgBranding.getInstance().getBrandingColor());
                v = tv;
                break;
            case 11:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_folder_header, viewGroup,
                        false);
                break;
            case 12:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_file_section, viewGroup,
                        false);
                break;
        }

        return new FileViewHolder(v, selector, itemClickListener, contextMenuListener);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // These guards make a missing entry leave the recycled holder showing its previous content
        // instead of failing.
        if (files == null) {
            return;
        }

        DecoratedFile file = files.get(position);
        if (file == null) {
            return;
        }

        holder.bind(file, position, canWrite, viewMode, memberPrivileges);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in a fixed order: header and section kinds first, then placeholders, then
        // folders, and only then files. An entry that is flagged as several kinds gets the first
        // matching type.
        DecoratedFile file = files.get(position);
        if (file.isFolderHeader()) {
            return 11;
        }

        if (file.isFileHeader()) {
            return 1;
        }

        if (file.isFileSection()) {
            return 12;
        }

        if (file.isPlaceholder()) {
            return 10;
        }

        if (file.isFolder()) {
            return 2;
        } else {
            // List mode uses one row layout for all files except sign files. Tile mode picks a
            // layout from the type of the first page.
            if (viewMode == FileViewMode.LIST) {
                if (file.isSignFile()) {
                    return 13;
                }
                return 9;
            } else {
                // The page is a BinderFile's first page, or the source itself when it is a
                // BinderPage. With no page, the image tile is the fallback, as it is for any page
                // type not listed below.
                BinderPage page = null;
                EntityBase entity = file.getSource();
                if (entity instanceof BinderFile) {
                    BinderFile binderFile = (BinderFile) entity;
                    page = binderFile.getFirstPage();
                } else if (entity instanceof BinderPage) {
                    page = (BinderPage) entity;
                }

                if (page == null) {
                    return ITEM_VIEW_TYPE_IMAGE;
                }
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
                    default:
                        return ITEM_VIEW_TYPE_IMAGE;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Linear scan matching by isSame. Returns the first match or null, and its cost grows with the
     * list size.
     */
    public DecoratedFile getItem(BinderFile file) {
        for (DecoratedFile fo : files) {
            if (fo.isSame(file)) {
                return fo;
            }
        }
        return null;
    }

    /**
     * Sections sit in the list only in LIST mode. Switching to TILE strips them out; switching to
     * LIST puts every mapped section back and re-sorts so they land at their time positions. With
     * no sections, only a notify is needed.
     */
    public void setFileViewMode(FileViewMode mode) {
        if (this.viewMode != mode) {
            this.viewMode = mode;
            boolean needSort = false;
            synchronized (fileSections) {
                Collection<DecoratedFile> list = fileSections.values();
                if (list != null) {
                    synchronized (files) {
                        for (DecoratedFile section : list) {
                            if (mode == FileViewMode.TILE) {
                                files.remove(section);
                            } else {
                                needSort = true;
                                files.add(section);
                            }
                        }
                    }
                }
            }

            if (needSort) {
                sort();
            } else {
                super.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null selector reads as not selectable.
     */
    public boolean isSelectable() {
        return selector != null && selector.isSelectable();
    }

    /**
     * Leaving selection mode clears all selections first, so re-entering starts empty. Nothing
     * happens when the state is unchanged.
     */
    public void setSelectable(boolean selectable) {
        if (selector != null && selector.isSelectable() != selectable) {
            if (!selectable) {
                selector.clearSelections();
            }
            selector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Only entries whose progress is done are marked. Each one is keyed by its position plus
     * getItemId, which here is NO_ID.
     */
    public void selectAll() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            DecoratedFile file = getItem(i);
            if (file.isProgressDone() && selector != null) {
                selector.setSelected(i, getItemId(i), true);
            }
        }
        super.notifyDataSetChanged();
    }

    public void deselect() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            DecoratedFile file = getItem(i);
            if (file.isProgressDone() && selector != null) {
                selector.setSelected(i, getItemId(i), false);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Entries whose progress is not done are ignored, so an empty list, or one with no done
     * entries, gives true.
     */
    public boolean isAllItemsSelected() {
        boolean result = true;
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            DecoratedFile file = getItem(i);
            if (file.isProgressDone() && selector != null) {
                if (!selector.isSelected(i, getItemId(i))) {
                    result = false;
                }
            }
        }

        return result;
    }

    public boolean hasSelectedItems() {
        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null && !positions.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Folders, the file header and sections are skipped, and every other selected entry's source
     * is cast to BinderFile. Positions are read against the current list, so they must still line
     * up with files.
     */
    public List<BinderFile> getSelectedFiles() {
        List<BinderFile> result = new ArrayList<>();
        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null) {
                for (int position : positions) {
                    DecoratedFile file = files.get(position);
                    if (file.isFolder() || file.isFileHeader() || file.isFileSection()) {
                        continue;
                    }
                    result.add((BinderFile) file.getSource());
                }
            }
        }
        return result;
    }

    /**
     * Only the last entry of getSelectedPositions() decides the result. A folder or the file
     * header at that position gives null rather than a search of earlier positions.
     */
    public BinderFile getLastSelectedFile() {
        if (selector != null && files != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null && !positions.isEmpty()) {
                int p = positions.get(positions.size() - 1);
                // RecyclerView.NO_POSITION is skipped, because it is not a list index.
                if (p != RecyclerView.NO_POSITION) {
                    DecoratedFile file = files.get(p);
                    if (!file.isFolder() && !file.isFileHeader()) {
                        return (BinderFile) file.getSource();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the source of the entry right after the given file, stepping over at most one date
     * section in between. A folder, the file header or the end of the list gives null. For
     * example, with [file A, section, file B], passing A gives B.
     */
    public BinderFile getNextFile(BinderFile file) {
        if (file != null && files != null) {
            // get the decorated file
            DecoratedFile df = getItem(file);
            if (df != null) {
                int pos = files.indexOf(df) + 1;
                if (pos < files.size() && files.get(pos) != null && files.get(pos).isFileSection()) {
                    pos++;
                }
                if (pos < files.size()) {
                    df = files.get(pos);
                    if (df != null && !df.isFolder() && !df.isFileHeader()) {
                        return (BinderFile) df.getSource();
                    }
                }
            }
        }
        return null;
    }

    /**
     * An out-of-range position, such as one past the end, counts as not a header instead of
     * throwing.
     */
    public boolean isHeader(int position) {
        if (position >= files.size()) {
            return false;
        }

        DecoratedFile file = files.get(position);
        return file.isFolderHeader() || file.isFileHeader() || file.isFileSection();
    }

    /**
     * Rebuilds the whole list. The shared sign folder row gets the indicator flag and time before
     * it is added. Files go through add(BinderFile), which creates their date sections, and one
     * sort at the end orders everything and notifies.
     */
    public void setListItems(List<BinderFolder> folderList, List<BinderFile> fileList,
            boolean showSignFolder, boolean showSignIndicator, long lastSignModifiedTime) {
        synchronized (files) {
            if (files != null) {
                files.clear();
            }
        }

        synchronized (fileSections) {
            if (fileSections != null) {
                fileSections.clear();
            }
        }

        // Only the class of the first file decides the list type. A signature list gets no folder
        // header or new-folder row, and the new-folder row also needs canWrite.
        boolean isSignFileList = fileList != null && !fileList.isEmpty() && fileList.get(0) instanceof SignatureFile;
        if (!isSignFileList) {
            add(folderHeader);
            if (canWrite) {
                add(newFolderHolder);
            }
        }

        if (showSignFolder) {
            signFolderHolder.setShowSignIndicator(showSignIndicator);
            signFolderHolder.setLastSignModifiedTime(lastSignModifiedTime);
            add(signFolderHolder);
        }

        add(fileHeader);

        if (folderList != null) {
            for (BinderFolder folder : folderList) {
                add(folder);
            }
        }

        if (fileList != null) {
            for (BinderFile file : fileList) {
                add(file);
            }
        }

        sort();
    }

    public DecoratedFile getItem(int position) {
        if (files != null && position >= 0 && position < files.size()) {
            return files.get(position);
        }

        return null;
    }

    /**
     * Deduplicates with contains, so the shared header rows can't be added twice. Nothing is
     * sorted or notified here.
     */
    public void add(DecoratedFile file) {
        if (files.contains(file)) {
            return;
        }
        files.add(file);
    }

    /**
     * Adds a new wrapper with no duplicate check and no notify, so callers sort afterwards.
     */
    public void add(BinderFolder folder) {
        files.add(DecoratedFile.wrap(folder));
    }

    /**
     * Links the new wrapper and its month section both ways, so that remove and update can later
     * find and prune the section. This method neither sorts nor notifies, and adding the same file
     * twice yields two wrappers.
     */
    public DecoratedFile add(BinderFile file) {
        DecoratedFile section = getOrCreateDateSection(file);

        DecoratedFile df = DecoratedFile.wrap(file);
        df.setFileSection(section);
        section.addFileToSection(df);
        files.add(df);

        return df;
    }

    @NonNull
    private DecoratedFile getOrCreateDateSection(BinderFile file) {
        synchronized (fileSections) {
            long key = DecoratedFile.toMinMonthDate(file.getUpdatedTime());
            DecoratedFile section = fileSections.get(key);
            if (section == null) {
                String date = DateUtils.formatDateTime(ApplicationDelegate.getContext(), key,
                                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
                                        | DateUtils.FORMAT_ABBREV_MONTH);
                section = DecoratedFile.newFileSection(date);
                section.setLocalModifiedDate(key);
                fileSections.put(key, section);
                if (viewMode == FileViewMode.LIST) {
                    files.add(section);
                }
            }
            return section;
        }
    }

    /**
     * Removes only the first matching entry and does not notify, so the caller must refresh the
     * view.
     */
    public void remove(BinderFolder item) {
        Iterator<DecoratedFile> it = files.iterator();
        while (it.hasNext()) {
            DecoratedFile file = it.next();
            if (file != null && file.isSame(item)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Removes the first matching file, then detaches it from its section. If that leaves the
     * section empty, the section leaves both the map and the list. The map lookup uses the
     * section's getUpdatedTime(), which must equal its key. No notify is made.
     */
    public void remove(BinderFile item) {
        synchronized (files) {
            Iterator<DecoratedFile> it = files.iterator();
            while (it.hasNext()) {
                DecoratedFile file = it.next();
                if (file != null && file.isSame(item)) {
                    it.remove();
                    if (file == null) {
                        break;
                    }

                    synchronized (fileSections) {
                        DecoratedFile section = file.getFileSection();
                        if (section != null) {
                            section.removeFileFromSection(file);
                            if (!section.hasFilesInSection()) {
                                fileSections.remove(section.getUpdatedTime());
                                synchronized (files) {
                                    files.remove(section);
                                }
                            }
                        }
                        file.setFileSection(null);
                    }

                    break;
                }
            }
        }
    }

    /**
     * A folder change needs no change to the list here; the view is only refreshed.
     */
    public void update(BinderFolder item) {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the matching wrapper or null. When a match is found, the section for the item's
     * current updated time is looked up or created. If that section differs from the wrapper's
     * own, the wrapper moves across, an emptied old section is dropped and the list is re-sorted.
     * Otherwise only a notify runs, so a new time within the same section does not re-order
     * anything.
     */
    public DecoratedFile update(BinderFile item) {
        DecoratedFile found = null;
        Iterator<DecoratedFile> it = files.iterator();
        while (it.hasNext()) {
            DecoratedFile file = it.next();
            if (file != null && file.isSame(item)) {
                found = file;
                break;
            }
        }

        boolean needSort = false;

        // The section is looked up, or created, only when item is in the list.
        DecoratedFile tempSection = null;
        DecoratedFile currSection;
        if (found != null) {
            tempSection = getOrCreateDateSection(item);
            currSection = found.getFileSection();
        } else {
            currSection = null;
        }

        synchronized (fileSections) {
            // update the section if the updated date is changed.
            if (tempSection != null && currSection != null
                    && tempSection.getUpdatedTime() != currSection.getUpdatedTime()) {
                tempSection.addFileToSection(found);
                found.setFileSection(tempSection);
                currSection.removeFileFromSection(found);
                needSort = true;

                if (!currSection.hasFilesInSection()) {
                    fileSections.remove(currSection.getUpdatedTime());
                    synchronized (files) {
                        files.remove(currSection);
                    }
                }
            }

            if (needSort) {
                sort();
            } else {
                super.notifyDataSetChanged();
            }
        }
        return found;
    }

    /**
     * Every structural change ends here or in a plain notify. Positions held elsewhere are stale
     * after it.
     */
    public void sort() {
        Collections.sort(files, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * Fixes the tile height at 240 dp on tablets and 200 dp otherwise, converted by density: at
     * density 2.0 that is 480 or 400 px. The width fills the grid cell.
     */
    private static void applyItemLayoutParams(Context context, View view) {
        int height;

        if (AndroidUtils.isTablet(context)) {
            height = (int) (240f * UIDevice.getDensity(context));
        } else {
            height = (int) (200f * UIDevice.getDensity(context));
        }

        GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(lp);
    }

    /**
     * Stops at the first entry that is neither a folder nor the file header. Header, placeholder
     * and section rows also pass that test.
     */
    public boolean hasFiles() {
        if (files == null) {
            return false;
        }

        for (DecoratedFile df : files) {
            if (df != null && !df.isFolder() && !df.isFileHeader()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Changes the shared static file header, so it affects every adapter, and no notify is made.
     */
    public void showViewModeIcon(boolean visible) {
        fileHeader.setViewModeIconVisible(visible);
    }

    /**
     * True when the list holds only header, placeholder and section rows, and also when it is
     * empty.
     */
    public boolean showEmpty() {
        for (DecoratedFile df : files) {
            if (df.isFolderHeader() || df.isFileHeader() || df.isPlaceholder() || df.isFileSection()) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * @return the index of the specified {@link BinderFile} or -1 if not found.
     */
    public int getPosition(BinderFile binderFile) {
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                EntityBase source = files.get(i).getSource();
                if (source instanceof BinderFile) {
                    if (binderFile == source) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Passed to every holder at bind time. The full notify rebinds the visible rows with the new
     * value.
     */
    public void setMemberPrivileges(BinderMemberPrivileges memberPrivileges) {
        this.memberPrivileges = memberPrivileges;
        notifyDataSetChanged();
    }

    /**
     * Callbacks that the view holders raise. In PageSelectViewHolder, the status argument is
     * filled from getItemId().
     */
    public interface OnFileItemClickListener {
        void onFileCellClick(View v, int position, long status);

        void onFileCellSelected(View v, int position, long status, boolean isChecked);

        void onFileInfoClick(View v, int position, long status);

        void onFileUploadCanceled(View v, int position, long status);

        void declineSignFile(int position);
        void signFile(int position);

        void onViewModeClick(View v, int position, long status);
    }

    /**
     * LIST shows date sections and row layouts. TILE drops the sections and uses fixed-height
     * tiles chosen by page type.
     */
    public enum FileViewMode {
        TILE,
        LIST
    }
}
