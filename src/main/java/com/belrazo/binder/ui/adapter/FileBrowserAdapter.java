/*
 * Abstract EnhancedArrayAdapter that adds two plain properties for subclasses: an entry name
 * string and a folder entry of the element type, both null until set.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

public abstract class FileBrowserAdapter<T> extends EnhancedArrayAdapter<T> {

	public FileBrowserAdapter(Context context) {
		super(context);
	}

	private String entryName;

	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	private T folderEntry;

	public T getFolderEntry() {
		return folderEntry;
	}

	public void setFolderEntry(T folderEntry) {
		this.folderEntry = folderEntry;
	}

}
