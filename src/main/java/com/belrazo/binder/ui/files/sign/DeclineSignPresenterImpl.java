/*
 * Drives declining a signature request for one file in a binder. initialize turns the view object
 * into a BinderObject and wires two interactors, with this presenter as the callback for both: a
 * file-folder interactor that reports signature-file changes, and a binder interactor that loads
 * the binder and performs the decline. Once a view is created it subscribes to signature files, so
 * deletion of the file given through setSignFile is reported to the view. declineSign sends the
 * decline and turns its outcome into progress, success or error calls on the view, and cleanup
 * releases both interactors.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.util.Log;

import java.util.List;

/**
 * 拒绝签名的逻辑控制Presenter
 */
public class DeclineSignPresenterImpl extends MvpPresenterBase<DeclineSignView, BinderObjectVO>
        implements BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback,
        DeclineSignPresenter {

    private static final String logTag = DeclineSignPresenterImpl.class.getSimpleName();
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    /**
     * The file whose deletion is watched for; it stays null until setSignFile is called.
     */
    private SignatureFile signFile;
    private BinderObject binderObject;

    @Override
    public void initialize(BinderObjectVO vo) {
        this.binderObject = vo.toBinderObject();
        // onViewCreate subscribes through this interactor, so initialize has to run before the
        // view is created or fileFolderInteractor is still null there.
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, this);
        
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(this);
        // Loads the binder by id; its results arrive through the OnBinderCallback methods below.
        binderInteractor.load(binderObject.getObjectId(), null);
    }

    @Override
    public void setSignFile(SignatureFile file) {
        this.signFile = file;
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> filesCreated) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> filesDeleted) {
        // Matching uses List.contains, so it relies on SignatureFile equality; other deleted files
        // in the same batch are ignored.
        if (filesDeleted.contains(signFile)){
            mView.onFileDeleted();
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> filesUpdated) {

    }

    @Override
    public void onViewCreate(DeclineSignView view) {
        super.onViewCreate(view);
        // The subscription starts only once a view has been handed over, so a deletion report has
        // a view to reach.
        fileFolderInteractor.subscribeSignatureFiles(null);
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Each field is nulled after release, so a second cleanup call skips interactors that are
        // already gone.
        if (fileFolderInteractor != null){
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null){
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void declineSign(SignatureFile file, String reason) {
        Log.i(logTag, "declineSign() called with: signatureFile = {}, reason = {}", file, reason);

        if (mView != null){
            mView.showProgress();
        }
        // Progress is shown before the request, and both callback paths hide it again; mView is
        // checked each time because it can be null when the callback runs.
        binderInteractor.declineSignatureFile(file, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "declineSignatureFile - onCompleted() called with: " + "response = {}", response);

                if (mView != null){
                    mView.hideProgress();
                    mView.declineSignSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "declineSignatureFile - onError() called with: " + "errorCode = {}, " +
                        "message = {}", errorCode, errorMsg);

                if (mView != null){
                    mView.hideProgress();
                }

                // Only a 400 with exactly the message "item object not found" counts as the file
                // having been deleted; for example, a 400 with other text, or a 404, shows the
                // generic error.
                if (mView != null){
                    if (errorCode == 400 && "item object not found".equals(errorMsg)){
                        mView.showFileWasDeletedError();
                    }else{
                        mView.showGenericError();
                    }
                }
            }
        });
    }

    /**
     * The binder callbacks from here on are required by OnBinderCallback but take no action, so
     * the binder load started in initialize is not observed.
     */
    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderLoadSuccess(boolean status) {

    }

    @Override
    public void onBinderLoadFailed(int code, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {

    }

    @Override
    public void onBinderLoadError(int code, String message) {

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
    public void onBinderMemberTyping(BinderMember member, long clientTs) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }
}
