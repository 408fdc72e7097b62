package com.belrazo.binder.ui.files;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** In an open chat, the Files tab shows the chat's files screen. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest extends ChatTestBase {

    @Test
    public void filesTabShowsTheFiles() throws Exception {
        ChatFragment chat = openNewChat("Contracts");
        Fragment binder = chat.getParentFragment();
        RadioButton filesTab = binder.getView().findViewById(R.id.btn_files);
        filesTab.setChecked(true);
        assertTrue(waitFor(() -> {
            for (Fragment f : binder.getChildFragmentManager().getFragments()) {
                if (f instanceof FilesFragment && f.isVisible()) {
                    return true;
                }
            }
            return false;
        }));
    }
}
