/*
 * Supplies the default to-do detail screen. It inflates its own layout and configures an action
 * bar titled with the to-do info string, with no left button and a "Close" right button. Clicks on
 * that close button hide the details, and every other click goes to the parent fragment's
 * handling.
 */
package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class DefaultTodoDetailFragment extends TodoDetailFragment {

    private ActionBarView actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept in the inherited mRootView field as well as being returned.
        mRootView = inflater.inflate(R.layout.fragment_task_details_default, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar is looked up only after super.onViewCreated has run, so the parent's
        // setup on the same view comes first.
        actionBar = (ActionBarView)view.findViewById(R.id.action_bar);

        actionBar.setTitle(R.string.ToDo_Info);
        actionBar.hideLeftButton();
        actionBar.showRightButton();
        actionBar.showRightButtonAsNormal(R.string.Close);
        // The fragment itself is the click listener, and onClick below tells the sources apart by
        // view id.
        actionBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_right_text == id) {
            hideTodoDetails();
        } else {
            super.onClick(v);
        }

    }

}
