/*
 * When the meet controller supplies a switch-to-floating listener, a tap notifies it and hands the
 * flipper's current panel index to the floating view manager; otherwise the tap just finishes the
 * host activity.
 */
package com.belrazo.binder.ui.meet.common;

import android.view.View;

import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;

final class AbsMeetFragmentSwitchToFloatingListener implements View.OnClickListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentSwitchToFloatingListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.mMeetController != null
                && fragment.mMeetController.getSwitchToFloatingViewActionListener() != null) {
            fragment.mMeetController.getSwitchToFloatingViewActionListener().onAction(view, null);
            // Index of the panel on screen now, for example 1 when the flipper displays its second
            // child.
            int index = fragment.mPanelFlipper.getDisplayedChild();
            MeetFloatingViewMgr.getInstance().switchToFloating(index, fragment.getActivity());
            return;
        }

        fragment.getActivity().finish();
    }

}
