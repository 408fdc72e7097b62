package com.belrazo.binder.ui.todo;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.todo.list.TodoListAdapter;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** In an open chat, the To Do tab shows the chat's to-do list. */
@RunWith(RobolectricTestRunner.class)
public class TodoTabTest extends ChatTestBase {

    @Test
    public void todoTabShowsTheToDos() throws Exception {
        assertNotNull(showTab(openNewChat("Launch"), R.id.btn_todo, TodoFragment.class));
    }

    /** A to-do's row shows the comment icon while the to-do has comments, and drops it once they are deleted. */
    @Test
    public void aToDosRowShowsItsCommentIconWhileItHasComments() throws Exception {
        ChatFragment chat = openNewChat("Launch");
        TodoFragment tab = showTab(chat, R.id.btn_todo, TodoFragment.class);
        chat.mPresenter.createTodo("Order drinks", null, null);
        ListView list = tab.getView().findViewById(android.R.id.list);
        assertTrue("no to-do", waitFor(() -> list.getChildCount() > 0));
        TodoProfileInteractor profile = new TodoProfileInteractorImpl();
        profile.init((BinderTodo) list.getItemAtPosition(0), null);
        BinderComment first = TodoTabTest.<BinderComment>done(cb -> profile.createComment("Two crates", null, null, 0, cb));
        BinderComment second = TodoTabTest.<BinderComment>done(cb -> profile.createComment("And ice", null, null, 0, cb));
        assertTrue("no comment icon", waitFor(() -> list.getChildAt(0).findViewById(R.id.task_comment_imageview).getVisibility() == View.VISIBLE));
        TodoTabTest.<Void>done(cb -> profile.deleteComment(first, cb));
        TodoTabTest.<Void>done(cb -> profile.deleteComment(second, cb));
        assertTrue("comment icon stays", waitFor(() -> list.getChildAt(0).findViewById(R.id.task_comment_imageview).getVisibility() != View.VISIBLE));
    }

    /** A to-do dragged down one row, onto the next to last place, goes before the last to-do. */
    @Test
    public void aToDoDraggedDownOneRowGoesBeforeTheLastToDo() throws Exception {
        ChatFragment chat = openNewChat("Launch");
        TodoFragment tab = showTab(chat, R.id.btn_todo, TodoFragment.class);
        for (String name : new String[] {"Book the hall", "Order drinks", "Hire a band"}) chat.mPresenter.createTodo(name, null, null);
        ListView list = tab.getView().findViewById(android.R.id.list);
        assertTrue("no to-dos", waitFor(() -> list.getCount() == 3));
        AbsTodo[] before = new AbsTodo[1];
        TodoListAdapter adapter = new TodoListAdapter(list.getContext(), true, 0, new TodoListAdapter.TaskActionListener() {
            public void onTaskChecked(AbsTodo task, boolean checked) {}
            public void onScroll(int position) {}
            public void onTaskMarked(AbsTodo task, boolean value) {}
            public void onTaskReorder(AbsTodo dragTask, AbsTodo nearTask) { before[0] = nearTask; }
        });
        for (int i = 0; i < 3; i++) adapter.add((AbsTodo) list.getItemAtPosition(i));
        adapter.notifyDataSetChanged();
        adapter.dragItem(0, 1);
        assertSame(adapter.getItem(2), before[0]);
    }
}
