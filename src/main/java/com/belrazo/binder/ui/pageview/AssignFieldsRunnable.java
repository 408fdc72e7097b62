/*
 * Puts the pager fragment's primary page into field-assignment mode and sets the sign panel up for
 * it. It shows a long hint toast, starts assignment on the primary page fragment, shows the sign
 * panel, refreshes pagination and hides the action panel and its right button.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.R;

final class AssignFieldsRunnable implements Runnable {
    final PagerFragmentImpl fragment;

    AssignFieldsRunnable(PagerFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getContext(), R.string.Tap_to_start_signing_process, Toast.LENGTH_LONG).show();
        fragment.getPrimaryFragment().startAssignFields();

        fragment.actionPanel.showSignPanel(true);
        fragment.updatePaginationUi();
        String name = UserNameUtil.getDisplayName(AnnotationDataMgr.getInstance().getAssignee());
        // TextUtils.isEmpty treats a null and an empty display name alike, so the assignee email
        // becomes the title in both cases.
        if (TextUtils.isEmpty(name)) {
            name = AnnotationDataMgr.getInstance().getAssigneeEmail();
        }
        fragment.actionPanel.setSignTitle(name);
        fragment.actionPanel.setSignTitleClickListener(new SignTitleClickListener(this));
        fragment.actionPanel.hideActionPanel();
        fragment.actionPanel.showActionBarRightButton(false);
    }
}
