/*
 * Backs a single-file detail view: it watches file and page change events for the base file, runs
 * the share and copy actions, and reports results to the view. share asks the binder interactor
 * for a public view URL of the file's original resource and keeps that resource in pendingResource
 * after success. A later event bus event 119 copies the base file into the chosen binder and
 * folder. Event 112 with link type 2 emails the kept resource's link to the picked contacts and
 * then clears pendingResource. File and page change events matter only when their file id equals
 * the base object's id.
 */
package com.belrazo.binder.ui.flow.file;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FileFlowDetailsPresenterImpl extends AbsFilePageDetailsPresenter<BinderFile> {

    public static final String TAG = "FileFlowDetailsPresenterImpl";

    /**
     * Set only after a successful public view URL request in share, and cleared after the email
     * request for event 112 finishes either way.
     */
    private BinderResource pendingResource = null;

    /**
     * Also subscribes to the files of the base object's parent folder; with no base object it only
     * logs a warning.
     */
    @Override
    public void subscribeFileCallback() {
        super.subscribeFileCallback();
        if (mBaseObject != null) {
            BinderFolder folder = mBaseObject.getParent();
            mFileInteractor.subscribeSubFiles(folder, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    @Override
    public void share(BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        // A file with no original resource is shared through its first page instead, so the view
        // gets page callbacks rather than resource callbacks.
        BinderResource resource = file.getOriginalResource();
        if (resource == null) {
            Log.w(TAG, "No original resource found!");
            sharePage(file.getFirstPage());
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }

        // The progress shown above is hidden in both outcomes, but only while a view is still
        // attached.
        mBinderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String shortUrl, String password, String fullUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onResourcePublicViewUrlRequestSuccess(file, shortUrl, password, fullUrl);
                }

                // Kept even when no view is attached, so a later email event can still use it.
                pendingResource = resource;
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onResourcePublicViewUrlRequestFailed(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    /**
     * Stops at the first file whose id matches the base object, so the view is notified at most
     * once per event.
     */
    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesUpdated");

        for (BinderFile file : files) {
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesDeleted");

        for (BinderFile file : files) {
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectDelete();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    /**
     * Matches by each page's parent file. The loop stops at the first page that has no file, or at
     * the first match.
     */
    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesUpdated");

        for (BinderPage page : pages) {
            BinderFile file = page.getFile();
            if (file == null) {
                break;
            }

            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    /**
     * Uses the same matching as page updates, but deleting a matching page is reported to the view
     * as deleting the base object.
     */
    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesDeleted");

        for (BinderPage page : pages) {
            BinderFile file = page.getFile();
            if (file == null) {
                break;
            }

            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectDelete();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
    }

    /**
     * Receives ActionEvents from the Otto event bus; only ids 119 and 112 are handled.
     */
    @Override
    @Subscribe
    public void onSubscribeEvent(ActionEvent ae) {
        switch (ae.getId()) {
        case 119: {
            Bundle arguments = ae.getArguments();
            int module = arguments.getInt("action_module");
            // Module 4 is the value the file detail fragment puts in its copy-to bundle, so copy
            // events from other screens are ignored.
            if (module != 4) {
                return;
            }
            // folder
            BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(arguments
                    .getParcelable("BinderFolderVO"));
            // A missing folder value object becomes a null target folder, which is passed on to
            // copyFiles unchanged.
            BinderFolder folder = folderVO != null ? folderVO.toBinderFolder() : null;
            // target binder
            UserBinder binder = (UserBinder) ae.getSource();
            if (binder == null) {
                return;
            }

            BinderFile file = mBaseObject;
            if (file != null && mFileInteractor != null) {
                List<BinderFile> mSelectedFiles = new ArrayList<>();
                mSelectedFiles.add(file);

                this.showProgress();
                // Whether the copy creates a feed entry depends on a feature flag. Progress is
                // hidden on both success and error.
                boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                mFileInteractor.copyFiles(mSelectedFiles, binder, folder, suppressFeed, false, new Interactor.Callback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                    }

                    @Override
                    public void onCompleted(Object result) {
                        hideProgress();
                    }
                });
            }

            break;
        }
        // Collects the email of each picked contact, which is the event source; a null source
        // gives an empty list.
        case 112: {
            Bundle bundle = ae.getArguments();
            int linkType = bundle.getInt("email_public_link_type");
            @SuppressWarnings("unchecked")
            List<ContactInfo> contacts = (List<ContactInfo>)ae.getSource();
            String fullUrl = bundle.getString("email_public_link_url");

            List<String> emails = new ArrayList<>();
            if (contacts != null) {
                for (ContactInfo contactInfo : contacts) {
                    emails.add(contactInfo.getEmail());
                }
            }

            // Only link type 2 sends anything, and only when share has left a resource in
            // pendingResource; other types do nothing.
            if(linkType == 2) {
                if (pendingResource == null) {
                    return;
                }
                // Uses a newly created and initialised BinderInteractorImpl rather than
                // mBinderInteractor.
                BinderInteractor binderInteractor = new BinderInteractorImpl();
                binderInteractor.init(null);
                binderInteractor.emailPublicViewUrl(pendingResource, emails, null, new Interactor.Callback() {

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                        pendingResource = null;
                    }

                    @Override
                    public void onCompleted(Object result) {
                        Log.d(TAG, "emailPublicViewUrl onCompleted");
                        pendingResource = null;
                    }
                });
                break;
            }

            break;
        }
        }
    }
}
