package com.belrazo.binder.ui.meet.common;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

final class AbsMeetFragmentShareOptionsCallback implements ApiCallback {

    /**
     * A reference to the outer object.
     */
    final AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentShareOptionsCallback(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompleted(Object response) {
        // If a file share is already running, an extra authorization step must complete before
        // share options appear. Otherwise they open at once.
        if (fragment.isFileShareStarted())
            fragment.doSecondAuthOperation(new AbsMeetFragmentShareOptionsAuthCallback(this));
        else
            fragment.showShareOptions(fragment.mBtnSharing);
    }

    /**
     * A failure leaves the share options closed.
     */
    @Override
    public final void onFailed(SessionError ex) {
    }

}
