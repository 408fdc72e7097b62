package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flow.puretodo.PureTodoDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class TodoControllerImpl implements TodoController {

    private static final String TAG = TodoControllerImpl.class.getSimpleName();
    private final Todo todo;

    public TodoControllerImpl(Todo todo) {
        this.todo = todo;
        if (todo.getChat() != null) {
            ActionListenerManager.getInstance().putObject(todo.getChat().getId(), "TodoController", this);
        }
    }

    @Override
    public Fragment createTodoDetailFragment(TodoDetailActionListener actionListener) {
        // The action listener is only logged; it is not passed to the fragment that gets built.
        Log.i(TAG, "createTodoDetailFragment() called with actionListener = {}", actionListener);
        if (todo == null) {
            return null;
        }
        Fragment fragment = null;
        AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();
        if (absTodo instanceof BinderTodo) {
            Bundle bundle = new Bundle();
            BinderTodo binderTodo = (BinderTodo) absTodo;
            BinderTodoVO binderTodoVO = new BinderTodoVO();
            binderTodoVO.copyFrom(binderTodo);
            bundle.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
            TodoDetailsFragment todoDetailsFragment = new TodoDetailsFragment();
            todoDetailsFragment.setArguments(bundle);
            fragment = todoDetailsFragment;
        } else {
            // Any entity that is not a BinderTodo is treated as a BinderFlow; a null entity
            // reaches the warning branch below.
            BinderFlow binderFlow = (BinderFlow) absTodo;
            Log.i(TAG, "navigateToFlow");
            if (binderFlow == null) {
                Log.w(TAG, "navigateToFlow: no binder flow object!");
            } else {
                String className = null;
                // the flow's base object type selects the details screen
                switch (binderFlow.getBaseObjectType()) {
                    case 40:
                        className = TodoDetailsFragment.class.getName();
                        break;
                    case 0:
                        className = PureTodoDetailsFragment.class.getName();
                        break;
                    default:
                        break;
                }
                Bundle args = new Bundle();
                BinderFlowVO binderFlowVO = new BinderFlowVO();
                binderFlowVO.copyFrom(binderFlow);
                // The flow screen gets its flow under "BinderFlowVO" plus two flags, one turning
                // off the keyboard and one asking for focus to be cleared in its text field.
                args.putBoolean("arg_flow_detail_show_keyboard", false);
                args.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));
                args.putBoolean("extra_need_clear_focus_for_edittext", true);
                // For a base object type other than 40 or 0 no class is chosen and the method
                // returns null, the same result as for a missing flow.
                if (className != null) {
                    fragment = Fragment.instantiate(ApplicationDelegate.getContext(), className, args);
                }
            }
        }
        return fragment;
    }

    @Override
    public void cleanup() {
        if (todo.getChat() != null) {
            ActionListenerManager.getInstance().removeObject(todo.getChat().getId(), "TodoController");
        }
    }
}
