package com.belrazo.binder.ui.todo;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** In an open chat, the To Do tab shows the chat's to-do list. */
@RunWith(RobolectricTestRunner.class)
public class TodoTabTest extends ChatTestBase {

    @Test
    public void todoTabShowsTheToDos() throws Exception {
        ChatFragment chat = openNewChat("Launch");
        Fragment binder = chat.getParentFragment();
        RadioButton todoTab = binder.getView().findViewById(R.id.btn_todo);
        todoTab.setChecked(true);
        assertTrue(waitFor(() -> {
            for (Fragment f : binder.getChildFragmentManager().getFragments()) {
                if (f instanceof TodoFragment && f.isVisible()) {
                    return true;
                }
            }
            return false;
        }));
    }
}
