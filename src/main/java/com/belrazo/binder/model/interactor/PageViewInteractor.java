/*
 * Declares the contract for viewing a binder's pages. init binds a binder and a
 * BinderFileFolderInteractor page listener. Pages are then subscribed per folder, as mixed
 * EntityBase items, or per signature file, as BinderPage items, and to-dos are created from text
 * and assignees.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

public interface PageViewInteractor extends Interactor {

    void init(BinderObject binderObject, BinderFileFolderInteractor.OnBinderFilePageCallback callback);

    void cleanup();

    void subscribePages(final BinderFolder folder, final Callback<List<EntityBase>> callback);

    void subscribePages(final SignatureFile signature, final Callback<List<BinderPage>> callback);

    void createTodo(@NonNull String text, List<String> assignees, Callback<BinderTodo> callback);

    /**
     * Local mode is switched asynchronously, and the Void callback only signals completion.
     */
    void setLocalMode(boolean localMode, Callback<Void> callback);
}
