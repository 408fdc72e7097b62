/*
 * Backs the sign status screen. It holds the signature file and binder handed over by the
 * fragment, and once a view is attached it builds a file and folder interactor for that binder and
 * subscribes to its signature file events. Only deletion events lead to any action: when the
 * deleted list contains the tracked file and a view is still attached, the view is told to show
 * its deletion alert. initialize and setBinderObject need to be called before onViewCreate,
 * because the interactor is set up from binderObject there.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.BinderFileVO;

import java.util.List;

/**
 * @exclude
 */
public class SignStatusPresenterImpl
    extends MvpPresenterBase<SignStatusView, BinderFileVO>
    implements BinderFileFolderInteractor.OnSignatureFileCallback, SignStatusPresenter {

    private SignatureFile signatureFile;
    private BinderObject binderObject;
    private BinderFileFolderInteractor fileFolderInteractor;

    public  SignStatusPresenterImpl() {
        super();
    }

    public void initialize(BinderFileVO binderFileVO) {
        signatureFile = binderFileVO.toSignatureFile();
    }

    public void setBinderObject(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    @Override
    public void onViewCreate(SignStatusView view) {
        super.onViewCreate(view);
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // This presenter is registered as the signature file callback, so the events from the
        // subscription below arrive in the onSignatureFiles methods.
        fileFolderInteractor.init(binderObject, null, this);
        fileFolderInteractor.subscribeSignatureFiles(null);
    }

    @Override
    public void cleanup() {
        // The interactor exists only after onViewCreate, so cleanup can run safely before a view
        // was ever attached.
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
        }
        super.cleanup();
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        // Matching depends on how SignatureFile defines equals, because contains compares the
        // tracked file against each deleted entry.
        if (files.contains(signatureFile)) {
            if (mView != null) {
                mView.showFileWasDeletedError();
            }
        }
    }
}
