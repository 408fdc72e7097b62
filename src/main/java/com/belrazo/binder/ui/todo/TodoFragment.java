/*
 * Puts a to-do list and a to-do creation box into two child containers and gives both the same
 * arguments. It then wires the creation box's sort icon to the list fragment, which acts as the
 * icon's click listener. Existing children are reused after recreation.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.creation.TodoCreationFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class TodoFragment extends MXFragment {

    private TodoListFragment todoListFragment;
    private TodoCreationFragment todoCreationFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry a UserBinderVO parcel; the unwrap and conversion fail without
        // it.
        Parcelable parcelable = getArguments().getParcelable("UserBinderVO");
        UserBinderVO binderVO = Parcels.unwrap(parcelable);
        UserBinder userBinder = binderVO.toUserBinder();

        // Children are created only on first creation. Otherwise the child manager has already
        // restored them, and adding them again would stack duplicates in the containers.
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoListFragment, getArguments(), R.id.todo_list_container);

            todoCreationFragment = new TodoCreationFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoCreationFragment, getArguments(), R.id.todo_creation_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
            todoCreationFragment = (TodoCreationFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_creation_container);
        }

        // The sort listener is not saved with the child, so it is attached again each time. The
        // list fragment is passed as a View.OnClickListener.
        if (todoCreationFragment != null) {
            todoCreationFragment.setIvSortOnClickListener(todoListFragment);
        }
    }

    public TodoListFragment getTodoListFragment() {
        return todoListFragment;
    }
}
