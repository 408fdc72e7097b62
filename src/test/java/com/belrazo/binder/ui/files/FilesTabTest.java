package com.belrazo.binder.ui.files;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In an open chat, the Files tab shows the chat's files screen; its select mode counts and moves the files. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest extends ChatTestBase {

    @Test
    public void filesTabShowsTheFiles() throws Exception {
        assertNotNull(showTab(openNewChat("Contracts"), R.id.btn_files, FilesFragment.class));
    }

    @Test
    public void selectModeCountsTheSelectedFiles() throws Exception {
        FilesFragment files = showTab(openNewChat("Contracts"), R.id.btn_files, FilesFragment.class);
        files.getView().findViewById(R.id.btn_select).performClick();
        idle(100);
        assertEquals("0 SELECTED", ((TextView) files.getView().findViewById(R.id.file_selected_num)).getText().toString());
    }

    @Test
    public void moveToOpensTheFolderChooser() throws Exception {
        FilesFragment files = showTab(openNewChat("Contracts"), R.id.btn_files, FilesFragment.class);
        files.getView().findViewById(R.id.btn_select).performClick();
        files.onMenuItemClick(new RoboMenuItem(0)); // the select mode's Move to
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no folder chooser", next);
        FragmentActivity stack = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        AtomicReference<SelectFolderFragment> chooser = new AtomicReference<>();
        assertTrue("no folder chooser", waitFor(() -> {
            for (Fragment f : stack.getSupportFragmentManager().getFragments()) {
                if (f instanceof SelectFolderFragment && f.getView() != null) chooser.set((SelectFolderFragment) f);
            }
            return chooser.get() != null;
        }));
        assertEquals("Move here", ((Button) chooser.get().getView().findViewById(R.id.btn_action)).getText().toString());
    }
}
