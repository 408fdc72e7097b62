package com.belrazo.sdk.chat;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.EvrizoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A chat's todos: made as the todo screen makes them, read through the chat's todo repo; reordered. */
@RunWith(RobolectricTestRunner.class)
public class TodosTest extends CollabTestBase {

    @Test
    public void newTodoIsOpenAndListed() throws Exception {
        startLinked();
        BinderObject binder = newChat("Errands");
        BinderTodoListInteractor todos = new BinderTodoListInteractorImpl();
        todos.init(binder, null);
        BinderTodo todo = done(cb -> todos.createTodo("Buy milk", "Two litres", null, cb));
        assertEquals("Buy milk", todo.getName());

        Chat chat = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo().getChatById(binder.getObjectId());
        List<Todo> list = result(cb -> ChatClient.getClientDelegate().createTodoRepo(chat).fetchTodos(cb));
        assertEquals(1, list.size());
        assertEquals("Buy milk", list.get(0).getTitle());
        assertFalse(list.get(0).isCompleted());
    }

    @Test
    public void aToDoDraggedAboveAnotherComesFirst() throws Exception {
        startLinked();
        BinderTodoListInteractor todos = new BinderTodoListInteractorImpl();
        todos.init(newChat("Errands"), null);
        BinderTodo milk = done(cb -> todos.createTodo("Buy milk", null, null, cb));
        BinderTodo bread = done(cb -> todos.createTodo("Buy bread", null, null, cb));
        CollabTestBase.<Void>done(cb -> todos.moveTodo(bread, milk, cb)); // the To Do tab's drag
        assertTrue(bread.getOrderNumber() < milk.getOrderNumber());
    }
}
