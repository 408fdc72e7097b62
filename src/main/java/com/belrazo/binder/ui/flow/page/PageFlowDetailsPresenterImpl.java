/*
 * Shows the details of one binder page in a flow. Once the binder loads, it creates a page-profile
 * interactor for the page, which creates, updates and deletes that page's comments until cleanup
 * releases it. It subscribes to the files in the folder that holds the page's file. When an update
 * or delete callback names this page or its file, it tells the view. It also handles a copy action
 * event by copying the page's file to another binder while progress is shown.
 */
package com.belrazo.binder.ui.flow.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PageFlowDetailsPresenterImpl extends
        AbsFilePageDetailsPresenter<BinderPage> implements BinderFileFolderInteractor.OnBinderFileFolderCallback{

    public static final String TAG = "PageFlowDetailsPresenterImpl";
    /**
     * Created in onBinderLoadSuccess and set to null in cleanup. Every comment method checks it
     * for null, so calls made before a load succeeds, or after cleanup, do nothing.
     */
    private PageProfileInteractor pageProfileInteractor;

    @Override
    public void onBinderLoadSuccess(boolean needLoadCore) {
        super.onBinderLoadSuccess(needLoadCore);
        // A new interactor is built on each load success and given the loaded page; the second
        // init argument is passed as null.
        pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(mBaseObject, null);
    }

    @Override
    public void cleanup(){
        super.cleanup();

        // The guard covers cleanup being called before any load succeeded. Nulling the field
        // afterwards turns later comment calls into no-ops.
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            pageProfileInteractor = null;
        }
    }

    @Override
    public void subscribeFileCallback() {
        super.subscribeFileCallback();
        if (mBaseObject != null) {
            BinderFile binderFile = mBaseObject.getFile();
            // binderFolder stays null when the page has no file, and null is then passed on to
            // subscribeSubFiles.
            BinderFolder binderFolder = null;
            if (binderFile != null) {
                binderFolder = binderFile.getParent();
            }
            // Subscribing to the files in the folder that holds the page's file is what feeds the
            // file callbacks below, letting them spot changes to this page's file.
            mFileInteractor.subscribeSubFiles(binderFolder, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    @Override
    public void share(BinderPage binderPage) {
        sharePage(binderPage);
    }

    /**
     * Folder changes lead to no action here.
     */
    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folder) {

    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesUpdated");
        // Each file id is compared with the id of the page's file. The method returns at once if
        // the page has no file, and returns after the first match, so the view is notified at most
        // once per callback.
        for (BinderFile file: files) {
            BinderFile feedFile = mBaseObject.getFile();
            if (feedFile == null) {
                return;
            }
            if (TextUtils.equals(file.getId(), feedFile.getId())) {
                if (mView != null){
                    mView.notifyBaseObjectUpdate();
                }
                return;
            }
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesDeleted");
        // Follows the same matching as onBinderFilesUpdated but reports a delete. For example,
        // deleting [otherFile, pageFile] notifies the view once, on the second item.
        for (BinderFile file: files) {
            BinderFile feedFile = mBaseObject.getFile();
            if (feedFile == null) {
                return;
            }
            if (TextUtils.equals(file.getId(), feedFile.getId())) {
                if (mView != null){
                    mView.notifyBaseObjectDelete();
                }
                return;
            }
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesUpdated");
        // Page ids are matched against the shown page's id. A list holding this page twice still
        // triggers a single notification, because of the return.
        for (BinderPage page: pages) {
            if (TextUtils.equals(page.getId(), mBaseObject.getId())) {
                if (mView != null){
                    mView.notifyBaseObjectUpdate();
                }
                return;
            }
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesDeleted");
        for (BinderPage page: pages) {
            if (TextUtils.equals(page.getId(), mBaseObject.getId())) {
                if (mView != null){
                    mView.notifyBaseObjectDelete();
                }
                return;
            }
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    @Subscribe
    @Override
    public void onSubscribeEvent(ActionEvent actionEvent) {
        // Only event id 119 is acted on; every other id falls through with no effect.
        switch (actionEvent.getId()) {
            case 119:
                final Bundle args = actionEvent.getArguments();
                final int actionModule = args.getInt("action_module");
                // The copy runs only when the event arguments carry action_module 3. Without a
                // wrapped folder, destFolder is null.
                if (actionModule == 3) {
                    final BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(actionEvent.getArguments().getParcelable("BinderFolderVO"));
                    final BinderFolder destFolder = folderVO != null ? folderVO.toBinderFolder() : null;
                    final UserBinder targetBinder = (UserBinder) actionEvent.getSource();
                    // With no target binder the method returns before any progress is shown, so no
                    // hideProgress is needed.
                    if (targetBinder == null) return;
                    List<BinderFile> files = new ArrayList<>();
                    // Only the page's own file is copied, as a one-element list.
                    files.add(mBaseObject.getFile());
                    showProgress();
                    // A feature flag decides whether the copy suppresses feed entries.
                    boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    // Both onCompleted and onError hide the progress, so it is dismissed whether
                    // the copy succeeds or fails.
                    mFileInteractor.copyFiles(files, targetBinder, destFolder, suppressFeed, false, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object o) {
                            hideProgress();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                            hideProgress();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void sendTextMessage(String text, List<String> links) {
        if(pageProfileInteractor !=null){
            // A text comment: the links are passed, there is no voice path, and the duration is 0.
            pageProfileInteractor.createComment(text, links, null, 0L, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }

    @Override
    public void sendVoiceMessage(String voicePath, long duration, String vid) {
        if(pageProfileInteractor !=null){
            // A voice comment: vid is passed in the text argument, links are null, and the
            // recording path and duration are supplied.
            pageProfileInteractor.createComment(vid, null, voicePath, duration, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    Log.i(TAG, "PAGE sendVoiceMessage(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE sendVoiceMessage errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    /**
     * Acts only when the feed is non-null, it carries a page comment, and the interactor exists.
     * Any of these missing makes the call a silent no-op, and results are only logged.
     */
    public void updatePageComment(BinderFeed feed, String text, List<String> links){
        if (feed != null) {
            BinderComment pageComment = feed.getPageComment();
            if(pageComment == null || pageProfileInteractor == null){
                return;
            }

            pageProfileInteractor.updateComment(pageComment, text, links, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    Log.i(TAG, "PAGE updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }

    /**
     * Follows the same preconditions as updatePageComment. Success and failure are only logged, so
     * the view is told of any change through the page or file callbacks instead.
     */
    protected void deletePageComment(BinderFeed feed) {
        if (feed != null) {
            BinderComment pageComment = feed.getPageComment();
            if (pageComment == null || pageProfileInteractor == null) {
                return;
            }

            pageProfileInteractor.deleteComment(pageComment, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    Log.i(TAG, "PAGE deleteComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }
}
