/*
 * Assignee picker that returns the choice to its caller instead of assigning it. A tapped
 * BinderMember or TeamMember is copied into a matching VO, wrapped with Parceler under the "vo"
 * extra and passed to UIDevice.destroyAdaptiveUI, while the No one row closes with no data.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class SelectAssigneeFragment extends AbsAssigneeListFragment {

    public void onListItemClick(ListView list, View view, int position, long id) {
        UserObject friend = (UserObject) list.getAdapter().getItem(position);
        if (friend instanceof BinderMember) {
            BinderMember member = (BinderMember) friend;

            // Clicks on viewers are ignored and the screen stays open, so a viewer can never be
            // returned.
            if (!isViewer(member)) {
                Intent data = new Intent();
                BinderMemberVO vo = new BinderMemberVO();
                vo.copyFrom(member);
                data.putExtra("vo", Parcels.wrap(vo));
                UIDevice.destroyAdaptiveUI(getActivity(), -1, data);
            }
        } else if (friend instanceof TeamMember) {
            Intent data = new Intent();
            TeamMemberVO vo = new TeamMemberVO();
            vo.copyFrom((TeamMember) friend);
            data.putExtra("vo", Parcels.wrap(vo));
            UIDevice.destroyAdaptiveUI(getActivity(), -1, data);
        } else if(friend == null){
            UIDevice.destroyAdaptiveUI(getActivity(), -1, null);
        }
    }

    public void onClick(View view) {
        // Close passes a different code from the selections above and no data.
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity(), 0, null);
        }
    }
}
