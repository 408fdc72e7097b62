package com.belrazo.binder.ui.meet.common;

import com.actionsheet.widget.ActionSheet;

/**
 * Dialog callback for closing a shared file. The pressed button index goes straight to
 * onSharingMenuItemClick, like the menu item id in the popup listener.
 */
final class AbsMeetFragmentFileSharingSheetListener implements ActionSheet.ActionSheetListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentFileSharingSheetListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see ActionSheet.ActionSheetListener#onOtherButtonClick(ActionSheet, int)
     */
    @Override
    public final void onOtherButtonClick(ActionSheet dialog, int index) {
        fragment.onSharingMenuItemClick(fragment.mBtnSharing, index);
    }

    /* (non-Javadoc)
     * @see ActionSheet.ActionSheetListener#onDismiss(ActionSheet, boolean)
     */
    @Override
    public final void onDismiss(ActionSheet dialog, boolean cancelled) {
        // do nothing now
    }

}
