/*
 * Assignee picker that applies the choice directly: a tapped TeamMember, a non-viewer BinderMember
 * or the No one row is passed to mPresenter.assignTo for mBinderTodo, and then the screen is
 * closed.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class TodoAssigneeListFragment extends AbsAssigneeListFragment {

    public void onListItemClick(ListView listView, View view, int position, long id) {
        UserObject friend = (UserObject) listView.getAdapter().getItem(position);
        if (friend instanceof BinderMember) {
            // A tap on a viewer neither assigns nor closes, so it has no effect.
            if (!isViewer((BinderMember) friend)) {
                mPresenter.assignTo(mBinderTodo, friend);
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        } else if (friend instanceof TeamMember) {
            mPresenter.assignTo(mBinderTodo, friend);
            UIDevice.destroyAdaptiveUI(getActivity());
        }else if(friend == null){
            // Row 0 gives a null item, which is passed on as a null assignee.
            mPresenter.assignTo(mBinderTodo, null );
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (viewId == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }
}
