package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.todo.MyTodoFragment;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.parceler.Parcels;

public class MyTodosControllerImpl implements MyTodosController {

    /**
     * Set through setOpenTodoActionListener and read through the getter; cleanup sets it to null
     * before the manager entry is removed.
     */
    private ActionListener<Todo> openTodoActionListener;

    public MyTodosControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "MyTodosController", this);
    }

    @Override
    public void cleanup() {
        setOpenTodoActionListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MyTodosController");
    }

    @Override
    public Fragment createMyTodosFragment() {
        // The current user comes from a newly made profile interactor, and only its id and object
        // id are copied into the view object handed to the fragment.
        UserObject userObject = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();
        UserObjectVO userObjectVO = new UserObjectVO();
        userObjectVO.setItemId(userObject.getId());
        userObjectVO.setObjectId(userObject.getObjectId());
        Bundle args = new Bundle();
        // The fragment gets its subject from the "entity" argument, wrapped by Parceler so the
        // view object can travel in a Bundle.
        args.putParcelable("entity", Parcels.wrap(userObjectVO));
        MyTodoFragment myTodoFragment = new MyTodoFragment();
        myTodoFragment.setArguments(args);
        return myTodoFragment;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> actionListener) {
        this.openTodoActionListener = actionListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }
}
