package com.belrazo.binder.ui.meet.common;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

final class AbsMeetFragmentShareOptionsAuthCallback implements ApiCallback {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragmentShareOptionsCallback owner;

    /**
     * A constructor of this class.
     *
     * @param owner a reference of outer object.
     */
    AbsMeetFragmentShareOptionsAuthCallback(AbsMeetFragmentShareOptionsCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompleted(Object response) {
        // Runs only after the extra authorization step completes. The share options then open from
        // the sharing button.
        owner.fragment.showShareOptions(owner.fragment.mBtnSharing);
    }

    /**
     * On failure the share options stay closed.
     */
    @Override
    public final void onFailed(SessionError ex) {
    }

}
