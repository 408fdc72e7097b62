package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

public class WEditorPresenterImpl extends MvpPresenterBase<WEditorView, UserBinder> implements WEditorPresenter {
    private static final String LOG_TAG = "WEditorPresenterImpl";
    private FileImportInteractor importInteractor;

    @Override
    public void initialize(UserBinder userBinder) {
        if (userBinder == null) {
            return;
        }
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(userBinder.getBinderId());
        importInteractor = new FileImportInteractorImpl();
        importInteractor.init(binderObject);
    }

    /** Uploads the note's HTML file (path) as a web file named fileName. */
    @Override
    public void createWebFile(BinderFolder folder, String path, String fileName, int width, int height, String url) {
        if (importInteractor == null) {
            Log.e(LOG_TAG, "createWebFile: no binder");
            return;
        }
        importInteractor.createWebFile(folder, path, fileName, width, height, url, false, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {
                ActionEvent event = new ActionEvent(122);
                event.setTag(binderFile);
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(LOG_TAG, "createWebFile errorCode = {}, message = {}", errCode, errMsg);
                showError(errMsg);
            }
        });
    }
}
