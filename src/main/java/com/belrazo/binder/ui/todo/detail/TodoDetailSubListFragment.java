package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.util.Log;

public class TodoDetailSubListFragment<P extends MvpPresenter> extends MvpListFragment<P> {

    private static final String TAG = TodoDetailSubListFragment.class.getSimpleName();
    protected String mTodoId;
    protected String mTodoObjectId;
    protected String mBinderId;
    protected BinderTodo mBinderTodo;
    protected BinderObject mBinderObject;
    protected boolean mCanWrite;

    /**
     * The arguments must be set before onCreate because getArguments() is used directly; a missing
     * key leaves its field null. mCanWrite is taken once, from a BinderObject that has only its id
     * set.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTodoId = getArguments().getString("todo_id");
        mTodoObjectId = getArguments().getString("todo_object_id");
        mBinderId = getArguments().getString("binder_id");
        mBinderTodo = new BinderTodo();
        mBinderTodo.setId(mTodoId);
        mBinderTodo.setObjectId(mTodoObjectId);
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(mBinderId);
        mCanWrite = mBinderObject.canWrite();
        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", mTodoId,
                mTodoObjectId, mBinderId, mCanWrite);
    }
}
