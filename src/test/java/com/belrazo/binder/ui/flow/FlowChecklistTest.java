package com.belrazo.binder.ui.flow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A message's flow made a to-do gets a checklist: the to-do's checklist row opens it, a name and a task are typed, Create keeps them; a task's menu deletes it. */
@RunWith(RobolectricTestRunner.class)
public class FlowChecklistTest extends FlowTestBase {

    @Test
    public void aToDosChecklistIsCreatedWithItsTask() throws Exception {
        ChatFragment chat = openNewChat("Launch");
        BinderFeed message = send(chat, "Plan the launch");
        Navigator.navigateToFlow(main, message, false); // the message menu's Reply
        AbsFlowDetailsFragment<?, ?, ?> details = startedFlow();
        FragmentActivity stack = details.getActivity();

        View flow = details.getView();
        flow.findViewById(R.id.btn_todo_switch).performClick(); // the message's To do switch
        TextView title = flow.findViewById(R.id.tv_todo_title); // the to-do's title, typed; it is made a to-do when the field is left
        assertEquals("", title.getText().toString()); // a message's flow has no title of its own yet (not the chat's name)
        title.setText("Before the launch");
        title.clearFocus();
        assertTrue("not a to-do with its title", waitFor(() -> message.getFlow().hasTodoFlag() && "Before the launch".equals(message.getFlow().getName())));
        View checklistRow = flow.findViewById(R.id.layout_add_checklist);
        assertTrue("no checklist row", waitFor(checklistRow::isShown));
        checklistRow.performClick();
        AtomicReference<FlowChecklistFragment> checklist = new AtomicReference<>();
        assertTrue("no checklist screen", waitFor(() -> {
            for (Fragment f : stack.getSupportFragmentManager().getFragments()) {
                if (f instanceof FlowChecklistFragment && f.isVisible()) checklist.set((FlowChecklistFragment) f);
            }
            return checklist.get() != null;
        }));
        View screen = checklist.get().getView();
        ((TextView) screen.findViewById(R.id.ed_checklist_name)).setText("Before launch");
        TextView task = screen.findViewById(R.id.ed_add_task);
        task.setText("Book the hall");
        task.onEditorAction(EditorInfo.IME_ACTION_DONE);
        View create = stack.findViewById(R.id.btn_right_text);
        assertTrue("no Create button", create.isShown() && create.isEnabled());
        create.performClick();

        RecyclerView tasks = screen.findViewById(R.id.recyclerView);
        assertTrue("task not kept", waitFor(() -> {
            for (int i = 0; i < tasks.getChildCount(); i++) {
                for (int field : new int[]{R.id.tv_task_name, R.id.ed_task_name}) { // its text, or its field when it may be changed
                    TextView name = tasks.getChildAt(i).findViewById(field);
                    if (name.isShown() && "Book the hall".equals(name.getText().toString())) return true;
                }
            }
            return false;
        }));

        // a task's menu (a long press on its row) -> Delete takes it off the list
        tasks.getChildAt(0).performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0); // its only item, Delete
        assertTrue("task not deleted", waitFor(() -> tasks.getAdapter().getItemCount() == 0));
    }
}
