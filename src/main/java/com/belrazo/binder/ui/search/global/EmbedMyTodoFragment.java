/*
 * Embeds the to-do list in a fragment stack: it swaps in its own layout, adds an action bar with a
 * back button and a title, then hands the rest of view setup to the parent list fragment.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.ui.todo.MyTodoFragment;
import com.belrazo.sdk.R;

public class EmbedMyTodoFragment extends MyTodoFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.middlegray);
        // inflate() replaces the stub with the action bar layout, so this can run only once for
        // each created view.
        ViewStub stub = (ViewStub) view.findViewById(R.id.stub_actionbar);
        View actionBar = stub.inflate();
        actionBar.findViewById(R.id.btn_left_text).setOnClickListener(this);
        ((TextView) actionBar.findViewById(R.id.tv_title)).setText(R.string.My_To_Dos);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and super.onClick is not called, so clicks on other
        // views do nothing here.
        if (v.getId() == R.id.btn_left_text) {
            this.getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_embed_task_list, container, false);
        return mRootView;
    }
}
