/*
 * Keeps the entry list for the repositories screen and hands it to the view when the view is
 * created. save merges the given flags into the private "apps" preferences. It reads the stored
 * id-to-state map, overwrites only the ids present in the list, leaves other ids as they were, and
 * writes the map back. It also keeps the saved list, so a later view creation shows it.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

final class RepositoriesPresenterImpl implements RepositoriesPresenter {
    private final Context context;

    private List<FileImportEntry> entries;
    private RepositoriesView view;

    public RepositoriesPresenterImpl(Context context, List<FileImportEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public void initialize(Object data) {
    }

    @Override
    public void onViewCreate(MvpView view) {
        // Any view passed in must be a RepositoriesView, or the cast throws.
        this.view = (RepositoriesView) view;
        if (this.view != null) {
            this.view.setListItems(this.entries);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void save(List<FileImportEntry> entries) {
        SharedPreferences prefs = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        SparseBooleanArray states = AddFileManager.UserConfig.read(prefs);
        for (FileImportEntry entry : entries) {
            states.put(entry.getId(), entry.isActive());
        }
        AddFileManager.UserConfig.write(prefs, states);
        this.entries = entries;
    }
}
