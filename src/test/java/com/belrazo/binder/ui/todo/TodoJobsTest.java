package com.belrazo.binder.ui.todo;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.flow.todo.TodoFlowEditorPresenterImpl;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.chat.ChatTestBase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import com.belrazo.binder.ui.common.MXStackActivity;
import org.robolectric.Robolectric;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A to-do made in a chat's To Do tab or from the chat, then worked on as its detail screen does: assigned, given a due date, commented (also by voice; a deleted comment leaves its activities), its More menu, copied to another chat, its attachment deleted; and, assigned to me, listed in my to-dos. */
@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest extends ChatTestBase {

    private ChatFragment chat;
    private BinderFeed todoFeed;

    private BinderTodo newTodo(String title) throws Exception {
        chat = openChatWith("Launch", "bob@evrizo.test");
        chat.mPresenter.createTodo(title, null, null);
        BinderTodo[] found = new BinderTodo[1];
        assertTrue("no to-do", waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) {
                if (feed.getTodo() != null && title.equals(feed.getTodo().getName())) {
                    found[0] = feed.getTodo();
                    todoFeed = feed;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void aToDoTypedInTheToDoTabIsCreated() throws Exception {
        ChatFragment chat = openNewChat("Launch");
        Fragment binder = chat.getParentFragment();
        ((RadioButton) binder.getView().findViewById(R.id.btn_todo)).setChecked(true);
        idle(1000);
        View creation = binder.getView().findViewById(R.id.todo_creation_container);
        ((TextView) creation.findViewById(R.id.et_input)).setText("Book the hall");
        creation.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) {
                if (feed.getTodo() != null && "Book the hall".equals(feed.getTodo().getName())) return true;
            }
            return false;
        }));
    }

    /** A to-do made with a file of a new chat (the file's menu -> Add a To Do), once it has the file. */
    private BinderTodo todoWithAFile(String title) throws Exception {
        ChatFragment chat = openNewChat("Launch");
        java.io.File terms = new java.io.File(com.evrizo.mobile.android.EvrizoApplication.getInstance().getCacheDir(), "terms.txt");
        java.nio.file.Files.write(terms.toPath(), "Terms".getBytes());
        chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(terms))); // the file picker's answer
        BinderFeed[] file = new BinderFeed[1];
        assertTrue("no file", waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) if (feed.getFile() != null) file[0] = feed;
            return file[0] != null;
        }));
        chat.mPresenter.addToDoWithFeedResource(file[0], title, null); // the file's menu -> Add a To Do
        BinderTodo[] todo = new BinderTodo[1];
        assertTrue("no to-do with the file", waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) {
                if (feed.getTodo() != null && title.equals(feed.getTodo().getName()) && feed.getTodo().getReferences().size() == 1) todo[0] = feed.getTodo();
            }
            return todo[0] != null;
        }));
        return todo[0];
    }

    @Test
    public void aFilesAddAToDoMakesAToDoWithThatFile() throws Exception {
        todoWithAFile("Read the terms");
    }

    @Test
    public void aToDosAttachmentIsDeleted() throws Exception {
        BinderTodo todo = todoWithAFile("Read the terms");
        TodoJobsTest.<Void>done(cb -> profile(todo).deleteReference(todo.getReferences().get(0), cb)); // its attachment's Delete
        assertTrue(todo.getReferences().isEmpty());
    }

    @Test
    public void aToDoTappedInTheToDoTabShowsItsDetails() throws Exception {
        BinderTodo todo = newTodo("Hire a band");
        Fragment binder = chat.getParentFragment();
        ((RadioButton) binder.getView().findViewById(R.id.btn_todo)).setChecked(true);
        idle(1000);
        ListView list = binder.getView().findViewById(R.id.todo_list_container).findViewById(android.R.id.list);
        assertTrue(waitFor(() -> list.getCount() > 0));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertDetailsShow("Hire a band");
    }

    /** The to-do's details screen that the app started shows the to-do's title. */
    private Activity assertDetailsShow(String name) throws Exception {
        Intent details = shadowOf(main).getNextStartedActivity();
        while (details != null && !details.hasExtra("primary_fragment_clazz")) details = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MXStackActivity.class, details).setup().get();
        assertTrue(waitFor(() -> {
            TextView title = screen.findViewById(R.id.tv_todo_title);
            return title != null && title.isShown() && name.equals(title.getText().toString());
        }));
        return screen;
    }

    private static View todoRow(View v, String title) {
        if (v.getId() == R.id.tv_todo_title && v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
            View row = v;
            while (row != null && row.getId() != R.id.layout_info_container) row = (View) row.getParent();
            return row;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View row = todoRow(((android.view.ViewGroup) v).getChildAt(i), title);
                if (row != null) return row;
            }
        }
        return null;
    }

    @Test
    public void aToDoRowOfTheChatOpensTheToDo() throws Exception {
        newTodo("Book a van");
        assertTrue("no to-do row", waitFor(() -> todoRow(chat.getView(), "Book a van") != null));
        todoRow(chat.getView(), "Book a van").performClick();
        idle(1000);
        assertDetailsShow("Book a van");
    }

    @Test
    public void aToDosMoreOffersCopyToAndDelete() throws Exception {
        newTodo("Rent chairs");
        assertTrue("no to-do row", waitFor(() -> todoRow(chat.getView(), "Rent chairs") != null));
        todoRow(chat.getView(), "Rent chairs").performClick();
        Activity screen = assertDetailsShow("Rent chairs");
        assertTrue("no More", waitFor(() -> screen.findViewById(R.id.btn_more).isShown()));
        screen.findViewById(R.id.btn_more).performClick();
        android.view.Menu more = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Copy to", more.getItem(0).getTitle().toString());
        assertEquals("Delete", more.getItem(1).getTitle().toString());
    }

    private static TodoProfileInteractor profile(BinderTodo todo) {
        TodoProfileInteractor profile = new TodoProfileInteractorImpl();
        profile.init(todo, null);
        return profile;
    }

    @Test
    public void aToDoIsAssignedToAMember() throws Exception {
        BinderTodo todo = newTodo("Print the flyers");
        BinderMember bob = null;
        for (BinderMember member : todoFeed.getBinderObject().getMembers()) {
            if (!member.isMyself()) bob = member;
        }
        BinderMember assignee = bob;
        TodoJobsTest.<Void>done(cb -> profile(todo).assignTo(assignee, cb));
        assertTrue(waitFor(() -> todo.getAssignee() != null && assignee.getId().equals(todo.getAssignee().getId())));
    }

    @Test
    public void anOpenToDoHearsOfItsNewDueDate() throws Exception {
        BinderTodo todo = newTodo("Book the hall");
        java.util.concurrent.atomic.AtomicBoolean updated = new java.util.concurrent.atomic.AtomicBoolean();
        new TodoProfileInteractorImpl().init(todo, (TodoProfileInteractor.OnTodoProfileCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TodoProfileInteractor.OnTodoProfileCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onTodoUpdated")) updated.set(true); // the details screen reloads on it
                    return null;
                }));
        long due = System.currentTimeMillis() + 86_400_000L;
        TodoJobsTest.<Void>done(cb -> profile(todo).setDueDate(due, cb));
        assertTrue("no update", waitFor(() -> updated.get() && todo.getDueDate() == due));
    }

    @Test
    public void aToDoIsCompleted() throws Exception {
        BinderTodo todo = newTodo("Pay the deposit");
        TodoJobsTest.<Void>done(cb -> profile(todo).markCompleted(true, cb));
        assertTrue(todo.isCompleted());
    }

    @Test
    public void aToDoIsCommented() throws Exception {
        BinderTodo todo = newTodo("Order drinks");
        BinderComment comment = TodoJobsTest.<BinderComment>done(cb -> profile(todo).createComment("Two crates", null, null, 0, cb));
        assertEquals("Two crates", comment.getText()); // read back from the server
        List<BinderFeed> activities = TodoJobsTest.<List<BinderFeed>>done(cb -> profile(todo).subscribeActivities(cb));
        boolean listed = false; // the details screen lists the to-do's activities
        for (BinderFeed activity : activities) listed |= activity.getTodoComment() != null && "Two crates".equals(activity.getTodoComment().getText());
        assertTrue("comment not listed", listed);
    }

    /** A comment deleted from a to-do leaves the to-do's activities, which its details screen lists. */
    @Test
    public void aToDosDeletedCommentLeavesItsActivities() throws Exception {
        BinderTodo todo = newTodo("Book the band");
        java.util.concurrent.atomic.AtomicBoolean left = new java.util.concurrent.atomic.AtomicBoolean();
        TodoProfileInteractor profile = new TodoProfileInteractorImpl();
        profile.init(todo, (TodoProfileInteractor.OnTodoProfileCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TodoProfileInteractor.OnTodoProfileCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivitiesDeleted")) left.set(true);
                    return null;
                }));
        TodoJobsTest.<List<BinderFeed>>done(cb -> profile.subscribeActivities(cb));
        BinderComment comment = TodoJobsTest.<BinderComment>done(cb -> profile.createComment("Jazz trio", null, null, 0, cb));
        TodoJobsTest.<Void>done(cb -> profile.deleteComment(comment, cb));
        assertTrue("its activity stays listed", waitFor(left::get));
    }

    @Test
    public void aToDoTakesAVoiceComment() throws Exception {
        BinderTodo todo = newTodo("Call the caterer");
        java.io.File voice = new java.io.File(com.belrazo.binder.model.SdkFactory.getBinderSdk().getResourceTempFolder(), "voice.m4a"); // where the recorder makes it
        java.nio.file.Files.write(voice.toPath(), new byte[]{1, 2, 3});
        BinderComment comment = TodoJobsTest.<BinderComment>done(cb -> profile(todo).createComment(null, null, voice.getPath(), 3000, cb));
        assertTrue(comment.hasMedia());
        assertEquals(3000, comment.getMediaDuration());
    }

    @Test
    public void aToDoIsCopiedToAnotherChat() throws Exception {
        BinderTodo todo = newTodo("Hire a DJ");
        Chat party = result(cb -> manager().getChatRepo().createGroupChat("Party", cb));
        UserBinder target = null;
        for (UserBinder b : TodoJobsTest.<java.util.Collection<UserBinder>>done(cb -> new UserBindersInteractorImpl().retrieveBinders(true, cb))) {
            if (party.getId().equals(b.getBinderId())) target = b;
        }
        UserBinder to = target;
        TodoJobsTest.<Void>done(cb -> profile(todo).copyTodo(to, cb)); // its More -> Copy to, the chat picked
        List<Todo> copied = result(cb -> ChatClient.getClientDelegate().createTodoRepo(party).fetchTodos(cb));
        assertEquals("Hire a DJ", copied.get(0).getTitle());
    }

    @Test
    public void myToDosListTheToDosAssignedToMe() throws Exception {
        BinderTodo todo = newTodo("Send invitations");
        for (BinderMember member : todoFeed.getBinderObject().getMembers()) {
            if (member.isMyself()) TodoJobsTest.<Void>done(cb -> profile(todo).assignTo(member, cb));
        }
        MyTodoListInteractorImpl mine = new MyTodoListInteractorImpl();
        mine.init();
        List<AbsTodo> todos = TodoJobsTest.<List<AbsTodo>>done(mine::retrieveTodoList);
        boolean listed = false;
        for (AbsTodo item : todos) listed |= "Send invitations".equals(item.getName());
        assertTrue(listed);
    }

    /** The to-do editor sets its to-do's reminder. */
    @Test
    public void aToDosEditorSetsItsReminder() throws Exception {
        BinderTodo todo = newTodo("Hire a band");
        TodoFlowEditorPresenterImpl editor = new TodoFlowEditorPresenterImpl();
        editor.initialize(todo);
        long remind = System.currentTimeMillis() + 86_400_000L;
        editor.saveRemindOn(remind);
        assertTrue(waitFor(() -> todo.getReminderTime() == remind));
    }

    /** The file and page choosers, opened with no chat id, open (with nothing listed). */
    @Test
    public void aChooserOpenedWithNoChatIdOpens() throws Exception {
        newTodo("Rent chairs");
        assertTrue("no to-do row", waitFor(() -> todoRow(chat.getView(), "Rent chairs") != null));
        todoRow(chat.getView(), "Rent chairs").performClick();
        Activity screen = assertDetailsShow("Rent chairs"); // a screen that choosers are pushed on
        for (Fragment chooser : new Fragment[]{new SelectFilesFragment(), new SelectPageFragment()}) {
            UIDevice.pushFragment(screen, chooser, new Bundle(), true);
            idle(500);
            assertTrue(chooser.isAdded() && chooser.getView() != null);
        }
    }
}
