package com.belrazo.binder.ui.meet.common;

import com.actionsheet.widget.ActionSheet;

/**
 * Dialog version of the stop-screen-sharing menu. The pressed index goes to onStopSharingMenuItemClick, and
 * dismissal changes nothing.
 */
final class AbsMeetFragmentStopScreenShareSheetListener implements ActionSheet.ActionSheetListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentStopScreenShareSheetListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOtherButtonClick(ActionSheet dialog, int index) {
        fragment.onStopSharingMenuItemClick(fragment.mBtnSharing, index);
    }

    @Override
    public final void onDismiss(ActionSheet dialog, boolean cancelled) {
        // do nothing now
    }

}
