package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class MyTodoFragment extends MXFragment implements View.OnClickListener,
        MXActivity.IBackPressedListener,
        SimpleBarConfigurationFactory,
        TodoDetailFragment.OnOpenTodoListener {
    private static final String TAG = MyTodoFragment.class.getSimpleName();
    /**
     * Saved-state keys for the to-do id pair below.
     */
    private static final String KEY_TODO_ID = "open_todo_itemId_key";
    private static final String KEY_BINDER_ID = "open_todo_objectId_key";

    private ActionBarView actionBar;
    private TodoListFragment todoListFragment;
    private GlobalSearchControllerImpl globalSearchController;
    private MyTodosControllerImpl myTodosController;

    /**
     * Id pair for a to-do; saved and restored only as a pair and reset by onBack.
     */
    private String todoItemId;
    private String todoObjectId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only restored state carries the ids; a fresh fragment starts with both null.
        if (savedInstanceState != null) {
            todoItemId = savedInstanceState.getString(KEY_TODO_ID);
            todoObjectId = savedInstanceState.getString(KEY_BINDER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are written only when both are non-empty, so a restore sees either the full
        // pair or neither.
        if (!TextUtils.isEmpty(todoItemId) && !TextUtils.isEmpty(todoObjectId)) {
            outState.putString(KEY_TODO_ID, todoItemId);
            outState.putString(KEY_BINDER_ID, todoObjectId);
        }
    }

    @Override
    public void onClick(View v) {
        // The bar's left button closes the adaptive UI for the hosting activity instead of popping
        // this fragment.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        if (actionBar != null) {
            actionBar.hideRightButton();
            actionBar.showLeftButton();
            actionBar.setTitle(R.string.My_To_Dos);
            actionBar.showDefaultBackButton(R.string.Back);
            actionBar.setOnClickListener(this);
        }
        // The list is added only on first creation. After recreation the child manager has already
        // restored it, so it is only looked up, which keeps a duplicate out of the container.
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoListFragment, null, R.id.todo_list_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
        }
        // A restored child is a new object, so the listener is attached again on every view
        // creation.
        todoListFragment.setOnOpenTodoListener(this);
        if (!TextUtils.isEmpty(todoObjectId) && !TextUtils.isEmpty(todoItemId)) {
            BinderTodo todoIntent = new BinderTodo();
            todoIntent.setObjectId(todoObjectId);
            todoIntent.setId(todoItemId);
        }

        // Both controllers come from the shared ActionListenerManager registry by name. Either may
        // be null, and openTodo checks for that before using them.
        globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        myTodosController = (MyTodosControllerImpl) ActionListenerManager.getInstance().getObject(null, "MyTodosController");
    }

    /**
     * Clears the remembered pair and returns false so the hosting activity still runs its default
     * back handling.
     */
    @Override
    public boolean onBack() {
        todoObjectId = null;
        todoItemId = null;
        return false;
    }

    @Override
    public void openTodo(AbsTodo todo, boolean enabled) {
        boolean isInsideGlobalSearch = getActivity() instanceof MyTodoActivity || getParentFragment() instanceof GlobalSearchFragment;
        if (isInsideGlobalSearch && globalSearchController != null
                && globalSearchController.getOpenTodoActionListener() != null) {
            globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
            return;
        }
        if (myTodosController != null && myTodosController.getOpenTodoActionListener() != null) {
            myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
            return;
        }

        // When the provider reports this user agent and no listener took the to-do, nothing is
        // shown.
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return;
        }
        // A BinderTodo is copied into a parcelable value object so the details fragment can
        // rebuild it from its arguments. Flags ask it to clear edit-text focus and set
        // arg_start_from_tag to 1.
        if (todo instanceof BinderTodo) {
            BinderTodo binderTodo = (BinderTodo) todo;
            Bundle bundle = new Bundle();
            BinderTodoVO todoVO = new BinderTodoVO();
            todoVO.copyFrom(binderTodo);
            Parcelable parcelable = Parcels.wrap(todoVO);
            bundle.putParcelable("BinderTodoVO", parcelable);
            bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
            bundle.putInt("arg_start_from_tag", 1);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    TodoDetailsFragment.class.getName(),
                    bundle,
                    TodoDetailsFragment.TAG);
        } else {
            // Precondition: any to-do that is not a BinderTodo must be a BinderFlow, otherwise
            // this cast throws ClassCastException.
            BinderFlow flow = (BinderFlow) todo;
            Bundle bundle = new Bundle();
            BinderFlowVO flowVO = new BinderFlowVO();
            flowVO.copyFrom(flow);
            Parcelable parcelable = Parcels.wrap(flowVO);
            bundle.putParcelable("BinderFlowVO", parcelable);
            Navigator.navigateToFlow(getActivity(), flow, false, false, true);
        }
    }

    /**
     * Gives the same title, hidden right button and back button that onViewCreated sets up; the
     * landscape flag does not change the result.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscapeMode) {
        SimpleBarConfiguration simpleBarConfiguration = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.My_To_Dos);
                actionBarView.hideRightButton();
                actionBarView.showDefaultBackButton(R.string.Back);
            }
        };
        return simpleBarConfiguration;
    }
}
