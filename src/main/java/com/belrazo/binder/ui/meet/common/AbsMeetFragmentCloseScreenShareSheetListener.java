package com.belrazo.binder.ui.meet.common;

import com.actionsheet.widget.ActionSheet;

/**
 * Dialog version of the close-screen-share menu. The pressed button index goes to
 * onStopSharingMenuItemClick, and dismissal does nothing.
 */
final class AbsMeetFragmentCloseScreenShareSheetListener implements ActionSheet.ActionSheetListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentCloseScreenShareSheetListener(AbsMeetFragment fragment) {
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
