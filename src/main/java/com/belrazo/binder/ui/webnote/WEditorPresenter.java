package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Saves a web note, written in the editor, as a web file of the binder.
 */
public interface WEditorPresenter extends MvpPresenter<WEditorView, UserBinder> {

    void createWebFile(BinderFolder folder, String path, String fileName, int width, int height, String url);
}
