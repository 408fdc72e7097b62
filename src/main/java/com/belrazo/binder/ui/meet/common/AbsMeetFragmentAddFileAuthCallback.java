/*
 * Handles the result of the add-file second-factor check named in its log text: completion opens
 * the fragment's import-file dialog, and an error is only logged, so the user sees no change.
 */
package com.belrazo.binder.ui.meet.common;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

final class AbsMeetFragmentAddFileAuthCallback implements ApiCallback<Boolean> {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentAddFileAuthCallback(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompleted(Boolean result) {
        Log.i(AbsMeetFragment.TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
        // The Boolean result is logged but not checked, so the dialog opens for any completed
        // call, whether the result is true, false or null.
        fragment.showImportFileDialog();
    }

    @Override
    public final void onError(int code, String message) {
        Log.e(AbsMeetFragment.TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", code, message);
    }

}
