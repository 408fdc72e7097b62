/*
 * Backs a RecyclerView list for picking files. It holds a flat list of DecoratedFile rows
 * (folders, files and the two section headers), maps each row to a layout, and records which file
 * rows the user has checked. Rows are appended with add(), which inserts the matching header the
 * first time. They only take their final order once sort() or reload() runs FILE_COMPARATOR and
 * notifies the view. Check state lives in two places: the MultiSelector handed to every view
 * holder, and the selectedFiles list that setSelectedFilesByPosition builds and returns to the
 * caller.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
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

public class SelectFilesAdapter extends RecyclerView.Adapter<FileViewHolder> {
	public static final int ITEM_VIEW_TYPE_MEDIA = 3;

	public static final int ITEM_VIEW_TYPE_IMAGE = 4;

	public static final int ITEM_VIEW_TYPE_WEB = 5;

	public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;

	public static final int ITEM_VIEW_TYPE_GROUP = 7;


	private FilesAdapter.OnFileItemClickListener listener;

	/**
	 * Static, so shared by every adapter instance; each constructor call replaces both header rows
	 * with new ones built from string resources.
	 */
	private static DecoratedFile folderHeader;

	private static DecoratedFile fileHeader;

	private List<DecoratedFile> items = new ArrayList<>();

	/**
	 * One selector is handed to every view holder created in onCreateViewHolder, so changing its
	 * mode here affects all rows at once.
	 */
	private MultiSelector selector = new MultiSelector();
	/**
	 * Holds the checked file rows in the order they were checked; callers get this same list
	 * object, so they see later changes to it.
	 */
	private List<DecoratedFile> selectedFiles = new ArrayList<>();

	public SelectFilesAdapter(FilesAdapter.OnFileItemClickListener listener, RequestBuilder<Drawable> requestBuilder) {
		this.listener = listener;
		folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
		fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
	}

	@Override
	public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// viewType comes from getItemViewType, which yields 1 for headers, 2 for folders and 9 for
		// every other row; the thumbnail cases also resize the row through
		// applyThumbnailLayoutParams.
		View view = null;
        switch (viewType) {
            case 9:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_select_file_list_view, viewGroup, false);
                break;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_folder_list_view, viewGroup, false);
                break;
            case 8:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_folder_tile_view, viewGroup, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_media_file, viewGroup, false);
                applyThumbnailLayoutParams(viewGroup.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_image_file, viewGroup, false);
                applyThumbnailLayoutParams(viewGroup.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_web_file, viewGroup, false);
                applyThumbnailLayoutParams(viewGroup.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_whiteboard_file, viewGroup, false);
                applyThumbnailLayoutParams(viewGroup.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_multi_pages_file, viewGroup, false);
                applyThumbnailLayoutParams(viewGroup.getContext(), view);
                break;
            case 1:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_file_header, viewGroup, false);
                break;
        }

		// Every holder gets the shared selector and the listener, which is how row taps and check
		// events reach the fragment.
		return new FileViewHolder(view, selector, false, listener);
	}

	@Override
	public void onBindViewHolder(FileViewHolder viewHolder, int position) {
		// Rows always bind in list mode, whichever layout they were inflated from.
		viewHolder.bind(items.get(position), position,
                true, FilesAdapter.FileViewMode.LIST);
	}

	@Override
	public int getItemViewType(int position) {
        DecoratedFile item = this.items.get(position);
		if (item.isFolderHeader() || item.isFileHeader()) {
			return 1;
		} else if (item.isFolder()) {
			return 2;
		}
		return 9;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Set the mode of items in list, if true, the user can long press and do multi selection.
	 *
	 * @param selectable If true, the user can long press and do multi selection.
	 */
	public void setSelectable(boolean selectable) {
		// Acts only on a real change of mode; turning selection off also drops the selector's
		// selections before all rows are redrawn.
		if (selector != null && selector.isSelectable() != selectable) {
			if (!selectable) {
				selector.clearSelections();
			}
			selector.setSelectable(selectable);
			super.notifyDataSetChanged();
		}
	}

	public void setSingleSelection(boolean isSingle) {
		selector.setSingleSelection(isSingle);
	}

	public void setUploadingSelectable(boolean selectable) {
		selector.setUploadingSelectable(selectable);
	}

	/**
	 * Set the select state of the item whose position is pos.
	 *
	 * @param pos The position of the item in adapter
	 * @return The selected files.
	 */
	public List<DecoratedFile> setSelectedFilesByPosition(int pos, boolean checked) {
		// pos must lie inside items; unlike getItem, no range check is made here.
		DecoratedFile file = items.get(pos);
		if (checked) {
			if (file == null || file.getSource() == null) {//invalid item.
				return selectedFiles;
			}
			// Folders are never added, and a file already present (by reference or isSame) is not
			// added twice. In single selection mode the list is emptied first, so checking file B
			// after file A leaves only B.
			if (!file.isFolder() && !isSelected(file)) {
				if (selector.isSingleSelection()) {
					selectedFiles.clear();
				}
				selectedFiles.add(file);
			}
		} else {
			if (isSelected(file) && selectedFiles != null) {
				// Use '=='  first
				for (DecoratedFile selectedFile : selectedFiles) {
					// Removes only the first match, then leaves the loop straight away, so the
					// list is not iterated again after being modified.
					if (selectedFile == file || selectedFile.isSame(file.getSource())) {
						selectedFiles.remove(selectedFile);
						break;
					}
				}
			}
		}

		// Returns the live selectedFiles list, the same object that getSelectedFiles returns.
		return selectedFiles;
	}

	public List<DecoratedFile> getSelectedFiles() {
		return selectedFiles;
	}

	/**
	 * Matches by reference first, then by isSame against the row's source, so a different
	 * DecoratedFile whose source passes isSame also counts as selected.
	 */
	private boolean isSelected(DecoratedFile file) {
		// Use '=='  first
		if (selectedFiles != null) {
			for (DecoratedFile selectedFile : selectedFiles) {
				if (selectedFile == file) {
					return true;
				} else if (selectedFile.isSame(file.getSource())) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean isHeader(int pos) {
		DecoratedFile file = items.get(pos);
		return file.isFolderHeader() || file.isFileHeader();
	}

	public void reload(List<DecoratedFile> items) {
		// A null or empty list leaves the current rows in place and sends no notification;
		// otherwise the rows are replaced, sorted with FILE_COMPARATOR and redrawn.
		if (this.items != null && items != null && !items.isEmpty()) {
			this.items.clear();
			this.items.addAll(items);
			Collections.sort(this.items, FILE_COMPARATOR);
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Empties the rows and the selector's selections without notifying the view; selectedFiles is
	 * not touched, and callers refresh afterwards, as setListItems does through sort().
	 */
	public void clear() {
		if (items != null) {
			items.clear();
		}
		if (selector != null) {
			selector.clearSelections();
		}
	}

	public DecoratedFile getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	public void add(BinderFolder folder) {
		// The folder header is inserted just before the first folder and only once; rows are
		// appended unsorted, so display order is right only after sort().
		if (!items.contains(folderHeader)) {
			items.add(folderHeader);
		}
		items.add(DecoratedFile.wrap(folder));
	}

	public void add(BinderFile file) {
		if (!items.contains(fileHeader)) {
			items.add(fileHeader);
		}
		items.add(DecoratedFile.wrap(file));
	}

	public void remove(BinderFolder folder) {
		// Matches on the same source instance, not on equality, and removes only the first such
		// row.
		for (Iterator<DecoratedFile> iter = items.iterator(); iter.hasNext(); ) {
			DecoratedFile file = iter.next();
			if (file != null && file.getSource() == folder) {
				iter.remove();
				break;
			}
		}
		// If no real folder row remains, the now-empty Folders section loses its header too.
		boolean isFolderExisted = false;
		for (Iterator<DecoratedFile> iter = items.iterator(); iter.hasNext(); ) {
			DecoratedFile file = iter.next();
			if (file != null && file.isFolder() && !file.isFolderHeader()) {
				isFolderExisted = true;
				break;
			}
		}
		if (!isFolderExisted) {
			items.remove(folderHeader);
		}
	}

	public void sort() {
		Collections.sort(items, FILE_COMPARATOR);
		super.notifyDataSetChanged();
	}

	/**
	 * Resulting order: folder header, placeholders, sign folders, other folders newest first, file
	 * header, then files newest first. Files with equal update times put file sections first.
	 * Example: files updated at 200 and 100 compare as (100, 200) and return 1, so the file
	 * updated at 200 comes first.
	 */
	public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
		@Override
		public int compare(DecoratedFile src, DecoratedFile dst) {
			/** Header is always first */
			if (src.isFolderHeader()) {
				return -1;
			} else if (dst.isFolderHeader()) {
				return 1;
			}
			/** Place holder is always second */
			if (src.isPlaceholder()) {
				return dst.isPlaceholder() ? 0 : -1;
			} else if (dst.isPlaceholder()) {
				return 1;
			}
			/** Sign folder is always third */
			if (src.isSignFolder()) {
				return dst.isSignFolder() ? 0 : -1;
			} else if (dst.isSignFolder()) {
				return 1;
			}
			/** If both are folders, sort by updated date */
			if (src.isFolder()) {
				if (dst.isFolder()) {
					// Newer update times sort first: a larger time on src returns -1.
					long srcUpdated = src.getUpdatedTime();
					long dstUpdated = dst.getUpdatedTime();
					if (srcUpdated < dstUpdated) {
						return 1;
					} else if (srcUpdated > dstUpdated) {
						return -1;
					} else {
						return 0;
					}
				} else {
					return -1;
				}
			} else if (dst.isFolder()) {
				return 1;
			} else if (src.isFileHeader()) {
				return -1;
			} else if (dst.isFileHeader()) {
				return 1;
			} else {
				/** If both are files, sort by updated date */
				long srcUpdated = src.getUpdatedTime();
				long dstUpdated = dst.getUpdatedTime();
				if (srcUpdated < dstUpdated) {
					return 1;
				} else if (srcUpdated > dstUpdated) {
					return -1;
				} else {
					if (src.isFileSection()) {
						return dst.isFileSection() ? 0 : -1;
					} else if (dst.isFileSection()) {
						return 1;
					}
					return 0;
				}
			}
		}
	};

    /**
     * Row height is the second entry of the large (tablet) or small thumbnail size, scaled by
     * screen density and truncated to int; for example an entry of 100 at density 2.5 gives 250.
     * Width fills the parent.
     */
    private static void applyThumbnailLayoutParams(Context context, View view) {
        float density = UIDevice.getDensity(context);
        int height = 0;
        if (AndroidUtils.isTablet(context)) {
            height = (int)(AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] * density);
        } else {
            height = (int)(AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1] * density);
        }
        view.setLayoutParams(new GridLayoutManager.LayoutParams(
                GridLayoutManager.LayoutParams.MATCH_PARENT, height));
    }
}
