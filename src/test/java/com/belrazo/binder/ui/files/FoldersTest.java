package com.belrazo.binder.ui.files;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertTrue;

/** A folder made in the Files tab opens at once; back at the top it is listed. A file imported into an open folder is listed there at once. Back in a folder goes up one, not out of the chat. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest extends ChatTestBase {

    @Test
    public void aNewFolderIsListedAtTheTop() throws Exception {
        FilesFragment files = showTab(openNewChat("Contracts"), R.id.btn_files, FilesFragment.class);
        Field presenter = FilesFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        ((FilesPresenter) presenter.get(files)).createFolder("Contracts 2027"); // the folder name dialog's Done

        FilesFragment tab = files;
        assertTrue("not opened", waitFor(() -> tab.getView().findViewById(R.id.btn_back_to_parent).isShown()));
        tab.getView().findViewById(R.id.btn_back_to_parent).performClick();
        assertTrue(waitFor(() -> {
            for (int i = 0; i < tab.adapter.getItemCount(); i++) {
                Object item = tab.adapter.getItem(i).getSource();
                if (item instanceof BinderFolder && "Contracts 2027".equals(((BinderFolder) item).getName())) return true;
            }
            return false;
        }));
    }

    @Test
    public void aFileImportedIntoAnOpenFolderIsListedThere() throws Exception {
        FilesFragment files = showTab(openNewChat("Contracts"), R.id.btn_files, FilesFragment.class);
        FilesPresenter folders = openNewFolder(files, "Docs");
        File terms = new File(EvrizoApplication.getInstance().getCacheDir(), "terms.txt");
        Files.write(terms.toPath(), "Terms and conditions".getBytes());
        ActionEvent imported = new ActionEvent(folders.getCurrentFolder(), 123); // + -> Local -> terms.txt -> Import
        Bundle from = new Bundle();
        from.putString("REQUEST_FROM", "FILES");
        imported.setArguments(from);
        imported.setTag(new ArrayList<>(Collections.singletonList(terms.getPath())));
        BusProvider.getInstance().post(imported);

        assertTrue("not listed in the folder", waitFor(() -> {
            for (int i = 0; i < files.adapter.getItemCount(); i++) {
                Object item = files.adapter.getItem(i).getSource();
                if (item instanceof BinderFile && "terms.txt".equals(((BinderFile) item).getName())) return true;
            }
            return false;
        }));
    }

    @Test
    public void backInAFolderGoesUpOne() throws Exception {
        FilesFragment files = showTab(openNewChat("Contracts"), R.id.btn_files, FilesFragment.class);
        FilesPresenter folders = openNewFolder(files, "Docs");
        main.onBackPressed();
        assertTrue("not up at the top", waitFor(() -> folders.getCurrentFolder() == null));
        assertTrue("the chat left", files.isAdded());
    }

    /** The tab's presenter, once a folder that it made has opened (the folder name dialog's Done). */
    private static FilesPresenter openNewFolder(FilesFragment files, String name) throws Exception {
        Field presenter = FilesFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        FilesPresenter folders = (FilesPresenter) presenter.get(files);
        folders.createFolder(name);
        assertTrue("not opened", waitFor(() -> folders.getCurrentFolder() != null));
        return folders;
    }
}
