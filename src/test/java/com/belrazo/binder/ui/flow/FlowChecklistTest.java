package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoDetailsPresenterImpl;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A message's flow made a to-do gets a checklist: the to-do's checklist row opens it, a name and a task are typed, Create keeps them; a task's menu deletes it.
 *  The board's kept checklists are listed for reuse; a to-do's row in the To Do tab shows whether it has attachments. */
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

    /** A board's checklists kept for reuse are listed as "Use an existing checklist" opens its screen. */
    @Test
    public void existingChecklistsAreListed() throws Exception {
        BinderFeed message = send(openNewChat("Launch"), "Plan the launch");
        Navigator.navigateToFlow(main, message, false); // the message menu's Reply
        AbsFlowDetailsFragment<?, ?, ?> details = startedFlow();
        BinderFlowInteractorImpl flows = new BinderFlowInteractorImpl();
        flows.init(message.getFlow(), null, null, null, null);
        FlowChecklistTest.<Void>done(cb -> flows.createChecklistTemplate("Before launch", new String[]{"Book the hall"}, cb));
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(message.getFlow());
        Bundle args = new Bundle();
        args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        ExistChecklistFragment existing = new ExistChecklistFragment();
        UIDevice.pushFragment(details.getActivity(), existing, args, true, "existing"); // as the checklist screen's "Use an existing checklist" does
        assertTrue("template not listed", waitFor(() -> existing.getView() != null
                && shown(existing.getView(), R.id.tv_checklist_name, "Before launch") != null));
    }

    /** A to-do's row in the To Do tab shows the attachment icon once its details give it an attachment, and no more once that is deleted. */
    @Test
    public void aToDosRowShowsItsAttachmentIconWhileItHasOne() throws Exception {
        ChatFragment chat = openNewChat("Launch");
        View tab = showTab(chat, R.id.btn_todo, TodoFragment.class).getView();
        chat.mPresenter.createTodo("Read the brief", null, null);
        assertTrue("no to-do row", waitFor(() -> tab.findViewById(android.R.id.list) != null
                && shown(tab.findViewById(android.R.id.list), R.id.task_title_textview, "Read the brief") != null));
        ListView list = tab.findViewById(android.R.id.list);
        idle(1100); // the chat hands the tab's taps on within a second of showing it (BinderFragment's UiHandler)
        list.performItemClick(list.getChildAt(0), 0, 0);
        AbsFlowDetailsFragment<?, ?, ?> details = startedFlow();
        File brief = new File(main.getCacheDir(), "brief.txt");
        Files.write(brief.toPath(), "The brief".getBytes());
        details.mPresenter.uploadFile(null, brief.getPath());
        assertTrue("no attachment icon", waitFor(() -> list.findViewById(R.id.task_attachment_imageview).isShown()));
        BinderTodo todo = (BinderTodo) list.getItemAtPosition(0);
        ((TodoDetailsPresenterImpl) details.mPresenter).deleteTodoAttachment(todo.getReferences().get(0));
        assertTrue("attachment icon still shown", waitFor(() -> !list.findViewById(R.id.task_attachment_imageview).isShown()));
    }

    /** Edit, Cancel (its reload) and Edit again at once: the reload's answer ends editing, so Edit then edits again. */
    @Test
    public void editAfterAReloadThatEndedEditingEdits() throws Exception {
        BinderFeed message = send(openNewChat("Launch"), "Plan the launch");
        Navigator.navigateToFlow(main, message, false); // the message menu's Reply
        AbsFlowDetailsFragment<?, ?, ?> details = startedFlow();
        BinderFlowInteractorImpl flows = new BinderFlowInteractorImpl();
        flows.init(message.getFlow(), null, null, null, null);
        FlowChecklistTest.<BinderChecklist>done(cb -> flows.createCheckList("Before launch", null, cb));
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(message.getFlow());
        Bundle args = new Bundle();
        args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        args.putBoolean("editable", true);
        FlowChecklistFragment checklist = new FlowChecklistFragment();
        checklist.setTargetFragment(details, 0);
        UIDevice.pushFragment(details.getActivity(), checklist, args, true, "checklist"); // as the to-do's checklist row does
        TextView edit = details.getActivity().findViewById(R.id.btn_right_text);
        assertTrue("no Edit", waitFor(() -> edit.isShown() && "Edit".equals(edit.getText().toString())));
        edit.performClick();
        details.getActivity().findViewById(R.id.btn_left_text).performClick(); // Cancel
        edit.performClick(); // Edit again, before the reload answers
        idle(1000);
        assertEquals("Edit", edit.getText().toString());
        edit.performClick();
        assertTrue("not editing", checklist.getView().findViewById(R.id.ed_checklist_name).isShown());
    }
}
