package com.belrazo.binder.ui.meet.common;

import com.a.a.a_2;

/**
 * Dialog version of the close-screen-share menu. The pressed button index goes to
 * closeSharingScreen, and dismissal does nothing.
 */
final class AbsMeetFragment$26 implements a_2.a_3 {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param thisObj the outer object.
     */
    AbsMeetFragment$26(AbsMeetFragment thisObj) {
        fragment = thisObj;
    }

    @Override
    public final void onOtherButtonClick(a_2 dialog, int index) {
        fragment.closeSharingScreen(index);
    }

    @Override
    public final void onDismiss(a_2 dialog, boolean cancelled) {
        // do nothing now
    }

}
