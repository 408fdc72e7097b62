package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

/** A folder made in the Files tab opens at once; back at the top it is listed. */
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
}
