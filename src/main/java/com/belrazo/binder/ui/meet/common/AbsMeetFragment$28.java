package com.belrazo.binder.ui.meet.common;

import com.a.a.a_2;

/**
 * Dialog version of the stop-screen-sharing menu. The pressed index goes to stopScreenSharing, and
 * dismissal changes nothing.
 */
final class AbsMeetFragment$28 implements a_2.a_3 {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param thisObj the outer object.
     */
    AbsMeetFragment$28(AbsMeetFragment thisObj) {
        fragment = thisObj;
    }

    @Override
    public final void onOtherButtonClick(a_2 dialog, int index) {
        fragment.stopScreenSharing(index);
    }

    @Override
    public final void onDismiss(a_2 dialog, boolean cancelled) {
        // do nothing now
    }

}
