package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;

/**
 * Makes the todo entity that a todo's type calls for: a flow for flow todos, else a plain todo.
 */
public class TodoFactory {

    public static AbsTodo newTodo(String todoType) {
        if (AbsTodo.FLOW_TODO.equals(todoType) || AbsTodo.PURE_FLOW_TODO.equals(todoType)) {
            return new BinderFlow();
        }
        return new BinderTodo();
    }
}
