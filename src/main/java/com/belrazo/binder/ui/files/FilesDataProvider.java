package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * Gives the folder that the files list shows.
 */
public interface FilesDataProvider {
    BinderFolder getCurrentFolder();
}
