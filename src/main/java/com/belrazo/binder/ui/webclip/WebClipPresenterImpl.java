/*
 * Turns the fragment's save requests into file creation in one binder through a
 * FileImportInteractor bound to that binder's id. initialize must run first: it registers on the
 * event bus and builds the interactor only for a non-null binder, and without one both create
 * methods just log and return. Each successful creation posts an ActionEvent with code 122 tagged
 * with the new BinderFile; errors are only logged. cleanup unregisters from the bus.
 */
package com.belrazo.binder.ui.webclip;

import android.support.annotation.NonNull;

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

import org.apache.commons.lang3.StringUtils;

public class WebClipPresenterImpl extends MvpPresenterBase<WebClipView, UserBinder> implements WebClipPresenter {

    private static final String LOG_TAG = "WebClipPresenterImpl";
    /**
     * Carries only the binder id; it is built in initialize and bound to the interactor.
     */
    private BinderObject binderObject;
    private FileImportInteractor importInteractor;

    @Override
    public void initialize(UserBinder userBinder) {
        // Registration happens even with a null binder, so the unregister in cleanup always has a
        // matching register.
        BusProvider.getInstance().register(this);

        if (userBinder == null) {
            return;
        }
        binderObject = new BinderObject();
        binderObject.setObjectId(userBinder.getBinderId());
        importInteractor = new FileImportInteractorImpl();
        importInteractor.init(binderObject);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(WebClipView view) {
        super.onViewCreate(view);
    }

    @Override
    public void createUrlFile(String url, BinderFolder binderFolder, String title) {
        // A null interactor means initialize got no binder or was never called.
        if (importInteractor == null) {
            Log.e(LOG_TAG, "createUrlFile mInteractor is null");
            return;
        }

        // Rejects a null or empty URL before the interactor is called.
        if (StringUtils.isEmpty((CharSequence) url)) {
            Log.w(LOG_TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        importInteractor.createUrlFile(binderFolder, url, title, false, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {
                // On completion, the new file is posted on the bus rather than returned to the
                // view.
                ActionEvent event = new ActionEvent(122);
                event.setTag(binderFile);
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(LOG_TAG, "createUrlFile errorCode = {}, message = {}", errCode, errMsg);
            }
        });
    }

    @Override
    public void createImageFile(final BinderFolder binderFolder, @NonNull String imagePath, final String tmpName, long width, long height, String thumbPath, final String originalPath) {
        // Unlike createUrlFile, the image path is not checked here.
        if (importInteractor == null) {
            Log.e(LOG_TAG, "createImageFile mInteractor is null");
            return;
        }

        importInteractor.createImageFile(binderFolder, imagePath, tmpName, width, height, thumbPath, originalPath, false, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {
                // Posts the same event code as createUrlFile, so listeners treat URL and image
                // files alike.
                ActionEvent event = new ActionEvent(122);
                event.setTag(binderFile);
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(LOG_TAG, "createImageFile errorCode = {}, message = {}", errCode, errMsg);
            }
        });
    }
}
