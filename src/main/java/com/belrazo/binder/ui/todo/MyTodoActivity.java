/*
 * Hosts the to-do list full screen inside a stack activity. The list fragment gets the first
 * chance at each back press, and after recreation the fragment restored by the framework is reused
 * rather than a second one being pushed.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

public class MyTodoActivity extends MXStackActivity {

    private MyTodoFragment todoFragment;

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            todoFragment = new MyTodoFragment();
            super.push(todoFragment, "tag_task_list");
        } else {
            // After recreation the framework has already restored the fragment, so it is looked up
            // by the same tag that push used.
            todoFragment = (MyTodoFragment) super.findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {
        boolean handle = false;
        if (todoFragment != null) {
            handle = todoFragment.onBack();
        }
        if (!handle) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
