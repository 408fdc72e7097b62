package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

/**
 * Same flow as $20, but keyed by an email address instead of a UserObject.
 */
final class PagerPresenterImpl$21 implements Interactor.Callback {
    private String email;
    final PagerPresenterImpl presenter;
    final boolean signNow;

    PagerPresenterImpl$21(PagerPresenterImpl this$0, String str, boolean z) {
        this.presenter = this$0;
        this.email = str;
        this.signNow = z;
    }

    @Override
    public void onCompleted(Object obj) {
        SignatureFile signatureFile = (SignatureFile) obj;
        Log.i(PagerPresenterImpl.TAG, "createSignatureFile() - onCompleted() called with: response = {}", signatureFile);
        this.presenter.signatureFile = signatureFile;
        if (this.presenter.view != null) {
            // TextUtils.isEmpty treats null and zero-length alike. Either one opens the UI at
            // once, with no signee created.
            if (!TextUtils.isEmpty(this.email)) {
                // This assignee is provisional: $21$1 overwrites it with the signee's actor on
                // success.
                AnnotationDataMgr.getInstance().setAssigneeEnail(this.email);
                PageProfileInteractor interactor = new PageProfileInteractorImpl();
                interactor.init(this.presenter.signatureFile.getFirstPage(), null);
                // Progress stays visible until $21$1 finishes.
                interactor.createSignee(this.email, new PagerPresenterImpl$21$1(this));
                return;
            }
            this.presenter.view.hideProgress();
            if (this.signNow) {
                this.presenter.view.startSignNow(this.presenter.signatureFile);
            } else {
                this.presenter.view.startAssignFields(this.presenter.signatureFile);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(PagerPresenterImpl.TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMessage);
        if (this.presenter.view != null) {
            this.presenter.view.hideProgress();
            this.presenter.view.showGenericError();
        }
    }
}
