package com.belrazo.binder.ui.files;

import com.belrazo.binder.ui.chat.ChatTestBase;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/** In an open chat, the Files tab shows the chat's files screen. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest extends ChatTestBase {

    @Test
    public void filesTabShowsTheFiles() throws Exception {
        assertNotNull(showTab(openNewChat("Contracts"), R.id.btn_files, FilesFragment.class));
    }
}
