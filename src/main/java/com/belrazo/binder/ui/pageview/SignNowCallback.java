/*
 * Receives the result of a sign-now request for one signature file. An error is only logged, and
 * the fragment is left unchanged. On success, and only while the fragment still has an activity,
 * it prepares the file on the fragment and then posts SignNowRunnable to the fragment's UI
 * handler.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

final class SignNowCallback implements Interactor.Callback {
    final PagerFragmentImpl fragment;
    private SignatureFile signatureFile;

    SignNowCallback(PagerFragmentImpl fragment, SignatureFile signatureFile) {
        this.fragment = fragment;
        this.signatureFile = signatureFile;
    }

    @Override
    public final void onError(int errorCode, String errorMsg) {
        Log.e("PageView", "startSignNow: errorCode={}, message={}", errorCode, errorMsg);
    }

    @Override
    public final void onCompleted(Object data) {
        Log.i("PageView", "startSignNow: success");
        if (fragment.getActivity() != null) {
            fragment.prepareSignFile(signatureFile);
            fragment.uiHandler.post(new SignNowRunnable(this));
        }
    }
}
