package com.belrazo.binder.ui.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;

public class TodoDetailActivity extends MXActivity
        implements View.OnClickListener, TodoController.TodoDetailActionListener {

    public static final String TAG = TodoDetailActivity.class.getSimpleName();
    private ActionBarView actionBar;

    public TodoDetailActivity() {
    }

    /**
     * Returns null for a null to-do, so callers must check before starting it. The target class
     * comes from Navigator.getActivity rather than from this class directly.
     */
    public static Intent getStartIntent(Context context, BinderTodo todo) {
        if (todo == null) {
            Log.i(TAG, "getStartIntent(): todo is null");
            return null;
        }
        Intent intent = new Intent(context, Navigator.getActivity(18));
        Bundle bundle = new Bundle();
        bundle.putString("binder_id", todo.getBinderId());
        bundle.putString("todo_id", todo.getId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("TODO_name", todo.getName());
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_todo_detail);
        this.actionBar = (ActionBarView) this.findViewById(R.id.action_bar);
        this.actionBar.hideLeftButton();
        this.actionBar.showRightButton();
        this.actionBar.showRightButtonAsNormal(R.string.Close);
        this.actionBar.setOnClickListener(this);
        // After recreation the fragment manager has already restored the fragment in
        // content_frame, so only the listener, which is not kept across recreation, is set again.
        TodoDetailFragment detailFragment = (TodoDetailFragment) this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (detailFragment == null) {
            Bundle bundle = this.getIntent().getExtras();
            // Without extras no fragment is added and the title stays unset, leaving only the
            // Close button.
            if (bundle == null) {
                return;
            }
            this.actionBar.setTitle(R.string.ToDo_Info);
            detailFragment = new TodoDetailFragment();
            detailFragment.setTodoDetailActionListener(this);
            FragmentUtil.addFragmentById(this.getSupportFragmentManager(), detailFragment, bundle, R.id.content_frame);
        } else {
            this.actionBar.setTitle(R.string.ToDo_Info);
            detailFragment.setTodoDetailActionListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            this.finish();
        }
    }

    /**
     * Unlike the bar's Close button, which finishes with the default canceled result, this path
     * reports RESULT_OK to the caller.
     */
    @Override
    public void onClose() {
        this.setResult(RESULT_OK);
        this.finish();
    }
}
