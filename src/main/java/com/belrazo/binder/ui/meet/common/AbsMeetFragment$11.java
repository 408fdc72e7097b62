package com.belrazo.binder.ui.meet.common;

import com.a.a.a_2;

/**
 * Dialog callback for closing a shared file. The pressed button index goes straight to
 * closeSharingFile, like the menu item id in the popup listener.
 */
final class AbsMeetFragment$11 implements a_2.a_3 {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param thisObj the outer object.
     */
    AbsMeetFragment$11(AbsMeetFragment thisObj) {
        fragment = thisObj;
    }

    /* (non-Javadoc)
     * @see com.a.a.a_2.a_3#onOtherButtonClick(com.a.a.a_2, int)
     */
    @Override
    public final void onOtherButtonClick(a_2 dialog, int index) {
        fragment.closeSharingFile(fragment.mBtnSharing, index);
    }

    /* (non-Javadoc)
     * @see com.a.a.a_2.a_3#onDismiss(com.a.a.a_2, boolean)
     */
    @Override
    public final void onDismiss(a_2 dialog, boolean cancelled) {
        // do nothing now
    }

}
