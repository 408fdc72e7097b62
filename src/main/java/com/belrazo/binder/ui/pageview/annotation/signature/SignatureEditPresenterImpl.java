/*
 * Presents the user's signature or initials for editing. initialize picks one mode from its
 * Boolean argument and shows the stored image path, and the other methods clear, upload or
 * download that image through the shared profile interactor. Delete calls show progress, hide it
 * in both outcomes, show any error and pass the result to the caller's callback. Save calls upload
 * a path and, on success, start a download of the stored copy; their failures are only shown to
 * the view. initialize must run first, because it assigns profileInteractor.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class SignatureEditPresenterImpl extends MvpPresenterBase<SignatureEditView, Boolean> implements SignatureEditPresenter {
    private final static String logTag = "SignatureEditPresenterImpl";
    private MyProfileInteractor profileInteractor;
    private boolean forInitials;

    @Override
    public void initialize(Boolean arg) {
        profileInteractor = MyProfileInteractorImpl.getInstance();
        forInitials = arg;
        if(forInitials) {
            if (profileInteractor.hasInitials() || AnnotationDataMgr.getInstance().isAnonymousSign()) {
                mView.showSignature(AnnotationDataMgr.getInstance().getMyInitialPath());
            } else {
                mView.showSignature(null);
            }
        } else {
            if (profileInteractor.hasSignature() || AnnotationDataMgr.getInstance().isAnonymousSign()) {
                mView.showSignature(AnnotationDataMgr.getInstance().getMySignaturePath());
            } else {
                mView.showSignature(null);
            }
        }
    }

    @Override
    public void deleteSignature(final Interactor.Callback<Void> callback) {
        Log.i(logTag, "deleteSignature() called with: callback = {}", callback);
        // Progress is shown before the request and hidden in each callback, before the caller's
        // callback runs.
        showProgress();
        final SignatureEditPresenterImpl presenter = this;
        profileInteractor.clearUserSignature(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "deleteSignature - onCompleted() called with: response = {}", response);
                presenter.hideProgress();
                // callback must be non-null; it receives the result in both the success and the
                // error case.
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "deleteSignature - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                presenter.hideProgress();
                presenter.showError(errMsg);
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void saveSignature(String path) {
        final SignatureEditPresenterImpl presenter = this;
        profileInteractor.updateUserSignature(path, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "updateUserSignature - onCompleted() called with: response = {}", response);
                presenter.downloadMySignature();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "updateUserSignature - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                presenter.showError(errMsg);
            }
        });
    }

    @Override
    public void deleteInitials(final Interactor.Callback<Void> callback) {
        Log.i(logTag, "deleteInitials() called with: callback = {}", callback);
        showProgress();
        final SignatureEditPresenterImpl presenter = this;
        profileInteractor.clearUserInitials(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "deleteInitials - onCompleted() called with: response = {}", response);
                presenter.hideProgress();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "deleteInitials - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                presenter.hideProgress();
                presenter.showError(errMsg);
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void saveInitials(String path) {
        final SignatureEditPresenterImpl presenter = this;
        profileInteractor.updateUserInitials(path, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "updateUserInitials - onCompleted() called with: response = {}", response);
                presenter.downloadMyInitials();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "updateUserInitials - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                presenter.showError(errMsg);
            }
        });
    }

    /**
     * Downloads the stored signature. The outcome is only logged, progress updates are ignored and
     * the view is not told.
     */
    public void downloadMySignature() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate( String requestID, long done, long total) {}

            @Override
            public void onComplete(String requestID, String dstPath) {
                Log.i(logTag, "onComplete() called with: requestId = {}, result = {}", requestID, dstPath);
            }

            @Override
            public void onError(String requestID, int errCode, String errMsg) {
                Log.e(logTag, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestID, errCode, errMsg);
            }
        });
    }

    /**
     * Initials counterpart of downloadMySignature, with the same log-only handling.
     */
    public void downloadMyInitials() {
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate( String requestID, long done, long total) {}

            @Override
            public void onComplete(String requestID, String dstPath) {
                Log.i(logTag, "onComplete() called with: requestId = {}, result = {}", requestID, dstPath);
            }

            @Override
            public void onError(String requestID, int errCode, String errMsg) {
                Log.e(logTag, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestID, errCode, errMsg);
            }
        });
    }
}
