package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @exclude
 */
public class SignDocListPresenterImpl
    extends MvpPresenterBase<SignDocListView, UserBinderVO>
    implements BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback, SignDocListPresenter {
    /**
     * Tag for the log calls; each log line names the callback and the values it received.
     */
    private static final String TAG = SignDocListPresenterImpl.class.getSimpleName();

    private BinderObject binderObject;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    private List<SignatureFile> signatureFiles;
    private List<SignatureFile> pendingSignFiles;

    /**
     * Shows progress and hides it on either outcome. The list is not edited here; it changes only
     * through the subscription result and the signature-file callbacks below.
     */
    public void declineSign(SignatureFile file, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", file, reason);
        final SignDocListPresenterImpl presenter = this;
        showProgress();
        binderInteractor.declineSignatureFile(file, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                presenter.hideProgress();
            }

            @Override
            public void onError(int errorCode, String s) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, s);
                presenter.hideProgress();
                // The reply can arrive after the view has detached, so nothing is shown then.
                if (presenter.mView != null) {
                    // Only code 400 with exactly this message, matched case-sensitively, counts as
                    // a deleted file; any other code or text shows the generic error.
                    if (errorCode == 400 && "item object not found".equals(s)) {
                        presenter.mView.showFileWasDeletedError();
                    } else {
                        presenter.mView.showGenericError();
                    }
                }
            }
        });
    }

    @Override
    public void startSign(SignatureFile file) {
        if (mView != null) {
            mView.navToSign(binderObject, file);
        }
    }

    @Override
    public void continuePrepareDoc(SignatureFile file) {
        if (mView != null) {
            mView.navToContinuePrepSign(binderObject, file);
        }
    }

    /**
     * Like declineSign, progress is hidden on both paths, and the list waits for
     * onSignatureFilesDeleted. On error the server message is passed on as it is.
     */
    @Override
    public void discardFile(SignatureFile file) {
        Log.i(TAG, "discardFile() called with: signatureFile = {}", file);
        final SignDocListPresenterImpl me = this;
        showProgress();
        binderInteractor.deleteSignatureFile(file, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignatureFile - onCompleted() called with: response = {}", response);
                me.hideProgress();
            }

            @Override
            public void onError(int errorCode, String s) {
                Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, s);
                me.hideProgress();
                me.showError(s);
            }
        });
    }

    public BinderObject getBinderObject() {
        return binderObject;
    }

    /**
     * Must run before onViewCreate, which uses fileFolderInteractor. The binder object carries
     * only the binder id. Passing this as callback routes the signature-file and member events
     * back to this presenter.
     */
    public void initialize(UserBinderVO userbinder) {
        UserBinder ub = userbinder.toUserBinder();
        binderObject = new BinderObject();
        binderObject.setObjectId(ub.getBinderId());

        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, this);

        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(this);
        binderInteractor.load(ub, null);
        // Without this subscription onBinderMembersUpdated would not be called.
        binderInteractor.subscribeMembers(null);
    }

    /**
     * Progress stays up until the first subscription result or error. The result is stored even
     * when the view is gone, but the list is rebuilt only while a view is attached.
     */
    @Override
    public void onViewCreate(SignDocListView view) {
        super.onViewCreate(view);
        final SignDocListPresenterImpl me = this;
        if (mView != null) {
            mView.showProgress();
        }
        fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> response) {
                Log.i(TAG, "subscribeSignatureFiles() - onCompleted() called with: size = {}", response == null ? 0 : response.size());
                me.signatureFiles = response;
                if (me.mView != null) {
                    me.updateListItems();
                    me.mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String s) {
                Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, s);
                if (me.mView != null) {
                    me.mView.hideProgress();
                    me.mView.showError(s);
                }
            }
        });

    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesCreated() called with: files = {}", files);
        // Appends without checking for entries already present.
        signatureFiles.addAll(files);
        updateListItems();
    }
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesUpdated() called with: files = {}", files);
        // Remove-then-add replaces every equal entry and moves it to the end. Example: [A, B, C]
        // with B updated becomes [A, C, B'].
        signatureFiles.removeAll(files);
        signatureFiles.addAll(files);
        updateListItems();

    }
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesDeleted() called with: files = {}", files);
        signatureFiles.removeAll(files);
        updateListItems();
    }

    /**
     * Reuses the same pendingSignFiles instance, so the view always receives one list object whose
     * contents are replaced on each rebuild.
     */
    private void updateListItems() {
        if (pendingSignFiles == null) {
            pendingSignFiles = new ArrayList<>();
        } else {
            pendingSignFiles.clear();
        }
        // keep files in sign status 20 whose current signee is the current user
        for (SignatureFile sf: signatureFiles) {
            // The null check guards getActor; files with a status other than 20 or with no current
            // signee are left out.
            if (sf.getSignStatus() == 20 && sf.getCurrentSignee() != null && sf.getCurrentSignee().getActor().isMyself()) {
                pendingSignFiles.add(sf);
            }
        }
        if (mView != null) {
            mView.setListItems(pendingSignFiles);
        }
    }


    /**
     * Empty handlers exist only to satisfy OnBinderCallback; these events do not affect the list.
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    /**
     * A batch rebuilds the list at most once, and only when it contains the current user.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        for (BinderMember m: members) {
            if (m.isMyself()) {
                updateListItems();
                break;
            }
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int i, String s) {

    }

    @Override
    public void onBinderLoadSuccess(boolean b) {

    }

    @Override
    public void onBinderLoadFailed(int i, String s) {

    }

    @Override
    public void onBinderLoadError(int i, String s) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long l) {

    }
}
