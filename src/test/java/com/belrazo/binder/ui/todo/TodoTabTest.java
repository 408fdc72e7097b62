package com.belrazo.binder.ui.todo;

import com.belrazo.binder.ui.chat.ChatTestBase;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/** In an open chat, the To Do tab shows the chat's to-do list. */
@RunWith(RobolectricTestRunner.class)
public class TodoTabTest extends ChatTestBase {

    @Test
    public void todoTabShowsTheToDos() throws Exception {
        assertNotNull(showTab(openNewChat("Launch"), R.id.btn_todo, TodoFragment.class));
    }
}
