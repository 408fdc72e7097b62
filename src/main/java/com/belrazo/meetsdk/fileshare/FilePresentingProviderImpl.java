/*
 * Turns local files, whiteboards, web notes, URLs, videos, locations and files copied from other
 * binders into files of the live session's binder, then makes the local user presenter and
 * switches the session to the new file's first page. Most operations are gated on componentValid,
 * which only joinShare sets to true, and most asynchronous share callbacks re-check it so replies
 * arriving after a quit or cleanup are dropped. Files whose pages aren't available yet are parked
 * in mPendingConversions and shared later from onPageCreated, or failed from onFileConvertFailed.
 * Document-share events from LiveSessionEvents drive the SharingPageFragment, while the fragment's
 * UI events go back out as server requests or to internalListener. Annotation tool choices reach
 * the fragment's primary page through the lazily created tool provider.
 */
package com.belrazo.meetsdk.fileshare;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.share.OnSharingViewEventListener;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance acts as the session interactor's page-event listener, the provider handed to
 * callers, a component with init and cleanup, and the listener for the sharing fragment's UI
 * events, so state set through one role is seen by the others.
 */
public class FilePresentingProviderImpl implements LiveSessionInteractor.OnFilePageEventListener, MxFilePresentingProvider, MxComponent, OnSharingViewEventListener
{
    /**
     * Used both as the logcat tag and as the tag of every line sent through postLogToServer.
     */
    static final String TAG = "FilePresentingProviderImpl";
    /**
     * Created on first getToolProvider call while the component is valid, and cleaned up and
     * dropped in cleanup.
     */
    private MxAnnotationToolProvider toolProvider;
    /**
     * Built lazily by the first upload or create call and bound to the session binder's id, then
     * reused by later uploads until cleanup drops it.
     */
    private FileImportInteractor mFileImportInteractor;
    /**
     * Created once by init; while it is non-null a second init does nothing.
     */
    private LiveSessionEvents sessionEvents;
    /**
     * One-shot listener: resetSharingState and the whiteboard error paths call it and then null
     * it, so it fires at most once per setLifecycleListener call.
     */
    private MxFilePresentingProvider.OnLifecycleEventListener lifecycleListener;
    /**
     * Set by joinShare; told when sharing stops through a remote stop event or when a viewer sees
     * the session's last page removed.
     */
    private FilePresentingProvider.OnFilePresentingEventListener filePresentingListener;
    /**
     * The fragment currently bound to this provider; set by onSharingFragmentCreated and cleared
     * by releaseSharingFragment.
     */
    private SharingPageFragment sharingFragment;
    /**
     * Turned on by the first page-switched event and off by resetSharingState and cleanup; read
     * through isSharingStarted.
     */
    private boolean sharingStarted;
    /**
     * When non-empty, getSharingPage returns its last element in preference to the interactor's
     * sharing page.
     */
    private List<EntityBase> sharedPages = new ArrayList<>();
    /**
     * Held across the asynchronous agent import so onPageCreated can report the share result once
     * the imported pages arrive; cleared after it fires or when the import fails.
     */
    private ApiCallback<Void> agentShareCallback;
    /**
     * Receives the page-switch notice and the UI events the fragment forwards, each with this
     * provider as the source.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener internalListener;

    /**
     * Registers itself for page events only when an interactor is given, so onPageCreated,
     * onPageDeleted and the file callbacks arrive from it. Seeding lastLaserPointerTime with the
     * current time means laser moves within the first 200 ms after construction are dropped by the
     * throttle.
     */
    public FilePresentingProviderImpl(Context context, MxBinderSdk binderSdk, LiveSessionInteractor interactor)
    {
        Log.w(FilePresentingProviderImpl.TAG, "FilePresentingProviderImpl");

        mBinderSdk = binderSdk;
        sessionInteractor = interactor;
        if (sessionInteractor != null) {
            sessionInteractor.addOnFilePageEventListener(this);
        }

        lastLaserPointerTime = System.currentTimeMillis();
    }

    /**
     * Subscribes to document-share events once; later calls do nothing while sessionEvents exists.
     * It reads the binder id from sessionInteractor, so it has to run while the interactor is
     * still set, that is, before cleanup.
     */
    @Override
    public void init()
    {
        Log.w(FilePresentingProviderImpl.TAG, "init");
        postLogToServer("init");
        if (sessionEvents == null) {
            sessionEvents = new LiveSessionEvents(mBinderSdk, sessionInteractor.getBinderId());
            // Captured so the anonymous listener can pass the provider itself, not the listener
            // object, to onFilePresentingStopped.
            final FilePresentingProviderImpl self = this;
            sessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.i(TAG, "onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    postLogToServer("onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    if (!sharingStarted) {
                        sharingStarted = true;
                    }
                    if (internalListener != null) {
                        internalListener.onSharingPageSwitched();
                    }

                    if (toolProvider != null) {
                        Log.i(TAG, "onPageSharingSwitched reset tool type");
                        toolProvider.setAnnotationType(MxAnnotationToolProvider.MxAnnotationType.None);
                    }
                }

                @Override
                public void onPageSharingStopped() {
                    postLogToServer("onPageSharingStopped ");
                    resetSharingState();

                    if (filePresentingListener != null) {
                        filePresentingListener.onFilePresentingStopped(self);
                    }
                }

                @Override
                public void onLaserPointerCleared(String pageId) {
                    postLogToServer("onLaserPointerCleared pageId= " + pageId);
                    if (sharingFragment != null) {
                        BinderPage page = sessionInteractor.getPageById(pageId);
                        if (page == null) {
                            Log.e(TAG, "onLaserPointerCleared no this page pageId=" + pageId);
                            return;
                        }
                        sharingFragment.clearLaserPointer(page);
                    }
                }

                @Override
                public void onLaserPointerMoved(String pageId, long px, long py) {
                    if (sharingFragment != null && sessionInteractor != null) {
                        BinderPage page = sessionInteractor.getPageById(pageId);
                        if (page == null) {
                            Log.e(TAG, "onLaserPointerMoved no this page pageId=" + pageId);
                            return;
                        }
                        sharingFragment.moveLaserPointerTo(page, px, py);
                    }
                }

                @Override
                public void onVideoStatusUpdate(String pageId, int status, long time) {
                    if (sharingFragment != null && sessionInteractor != null && !isPresenter()) {
                        BinderPage page = sessionInteractor.getPageById(pageId);
                        if (page == null) {
                            Log.e(TAG, "onLaserPointerMoved no this page pageId=" + pageId);
                            return;
                        }
                        sharingFragment.onVideoStatusUpdate(page, status, time);
                    }
                }
            });
            // Subscription happens only after the listener is attached, so no event is delivered
            // before a handler exists.
            sessionEvents.subscribeEvents();
        }
    }

    /**
     * Clearing componentValid makes the guarded share methods fail with error 260 and makes
     * pending async callbacks drop their results until joinShare runs again. The lifecycle
     * listener is nulled after firing so a second reset doesn't call it again.
     */
    void resetSharingState() {
        sharingStarted = false;
        componentValid = false;

        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
            lifecycleListener = null;
        }
    }

    /**
     * Tears down in order: event subscription, page-event registration, tool provider, import
     * interactor, pending conversions, bound fragment, then the interactor and SDK references.
     * Afterwards componentValid is false, so the guarded methods report error 260.
     */
    @Override
    public void cleanup()
    {
        Log.w(FilePresentingProviderImpl.TAG, "cleanup");
        postLogToServer("cleanup");
        sharingStarted = false;
        componentValid = false;

        if (sessionEvents != null) {
            sessionEvents.cleanup();
            sessionEvents = null;
        }

        if (sessionInteractor != null) {
            sessionInteractor.removeOnFilePageEventListener(this);
        }

        if (this.toolProvider != null) {
            this.toolProvider.cleanup();
            this.toolProvider = null;
        }

        if (mFileImportInteractor != null) {
            mFileImportInteractor = null;
        }

        // Pending callbacks are discarded without being invoked, so callers waiting on a
        // converting file get no result.
        if (mPendingConversions != null) {
            mPendingConversions.clear();
            mPendingConversions = null;
        }

        sharingStarted = false;

        // Finishes any in-progress annotation and detaches the fragment so its later UI events no
        // longer reach this object.
        releaseSharingFragment();

        sessionInteractor = null;
        mBinderSdk = null;
        agentShareCallback = null;
    }

    /**
     * Sends the message to the server log through the interactor when one is set, otherwise falls
     * back to a local warning log, for example after cleanup.
     */
    public void postLogToServer(String message) {
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog(TAG, message);
        } else {
            Log.w(FilePresentingProviderImpl.TAG, message);
        }
    }

    @Override
    public void setOnIFilePresentingEventListener(MxFilePresentingProvider.OnInternalFilePresentingEventListener listener) {
        Log.i(TAG, "setOnIFilePresentingEventListener");
        this.internalListener = listener;
    }

    @Override
    public void shareExistedFile(final ApiCallback<Void> callback) {
        postLogToServer("shareExistedFile");
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        Log.i(TAG, "share existed file!");
        int pageCount = sessionInteractor.getAllPages().size();
        if (pageCount > 0) {
            startShareWithPage((BinderPage)sessionInteractor.getAllPages().get(pageCount - 1), callback);
        } else {
            Log.e(TAG, "share existed file faild for no sharing page found!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(784));
            }
        }
    }

    @Override
    public void shareAgentFiles(XeAgent agent, Entry entry, final ApiCallback<Void> callback) {
        postLogToServer("shareAgentFiles");
        Log.i(TAG, "shareAgentFiles");
        if (callback == null) {
            Log.e(TAG, "shareAgentFiles  callback is null!");
            return;
        }
        agentShareCallback = callback;
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final XeAgentInteractor agentInteractor = new XeAgentInteractorImpl();
        final FilePresentingProviderImpl self = this;
        // The agent interactor is bound to the current user with no second argument and cleaned up
        // in both outcomes below.
        agentInteractor.init(me, null);
        if (null != sessionInteractor) {
            agentInteractor.importEntryTo(agent, entry, sessionInteractor.getBinderId(), new com.belrazo.binder.model.interactor.Interactor.Callback() {
                @Override
                public void onCompleted(Object obj) {
                    Log.i(FilePresentingProviderImpl.TAG, "share desktop files - import files successfully!");
                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(FilePresentingProviderImpl.TAG, "share desktop files failed and error code is " + errorCode + ", error message is " + errorMessage);
                    callback.onFailed(SessionErrorImp.getError(errorCode,errorMessage));
                    self.agentShareCallback = null;
                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }
            });
        }
    }

    /**
     * Same flow as shareWhiteBoard but with no file name. The created file's first page is shared
     * directly if it is known; otherwise the file is parked in mPendingConversions until
     * onPageCreated delivers its pages.
     */
    public void addWhiteBoard(long width, long height, final ApiCallback<Void> callback)
    {
        Log.w(TAG, "shareWhiteBoard size=("+width+":"+height+" callback=" + callback);
        postLogToServer("addWhiteBoard width=" + width + " height=" + height);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }

        createWhiteBoard(
                width,
                height,
                null,
                new com.belrazo.binder.model.interactor.Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                // Re-checked because the server reply can arrive after a quit or cleanup has
                // invalidated the component; the callback then gets no result.
                if (!componentValid) {
                    return;
                }
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    Log.w(FilePresentingProviderImpl.TAG, "shareWhiteBoard file is converting, waiting for callback!");
                    mPendingConversions.put(file, callback);
                }

            }

            @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (!componentValid) {
                            return;
                        }
                        // On failure the lifecycle listener is told presenting stopped and then
                        // released, matching resetSharingState's one-shot rule.
                        if (lifecycleListener != null) {
                                lifecycleListener.onFilePresentingStopped();
                                lifecycleListener = null;
                            }
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                        } else {
                            Log.e(FilePresentingProviderImpl.TAG, "Failed to create white board file and error code is " + errorCode + ", error message is " + errorMessage);
                        }
                    }

         });
    }

    /**
     * Creates a named whiteboard through createWhiteBoard and then shares it, or waits for its
     * pages, in the same way addWhiteBoard does.
     */
    @Override
    public void shareWhiteBoard(long width, long height, String fileName, final ApiCallback<Void> callback)
    {
        postLogToServer("shareWhiteBoard width=" + width + " height=" +height);

        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }

        Log.w(FilePresentingProviderImpl.TAG, "shareWhiteBoardWithFileName size=("+width+":"+height+" callback=" + callback + " fileName=" + fileName);

        com.belrazo.binder.model.interactor.Interactor.Callback createWhiteBoardCallback = new com.belrazo.binder.model.interactor.Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.i(TAG, "create white board successfully!");
                if (!componentValid) {
                    return;
                }
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    Log.w(FilePresentingProviderImpl.TAG, "shareWhiteBoard file is converting, waiting for callback!");
                    mPendingConversions.put(file, callback);

                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!componentValid) {
                    return;
                }
                if (lifecycleListener != null) {
                    lifecycleListener.onFilePresentingStopped();
                    lifecycleListener = null;
                }
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                }
                Log.e(FilePresentingProviderImpl.TAG, "Failed to create white board file and error code is " + errorCode + ", error message is " + errorMessage);
            }
        };

        createWhiteBoard(width, height, fileName, createWhiteBoardCallback);


    }

    /**
     * Checks the component flag and the path, builds the result handler, then verifies the file
     * exists and uploads it. A null callback is allowed here, unlike in most other share methods:
     * results are then only logged.
     */
    public void addFile(final String filePath, ApiCallback<Void> callback)
    {
        postLogToServer("addFile filePath=" + filePath);
        Log.w(FilePresentingProviderImpl.TAG, "shareFile filePath=" + filePath + " callback=" + callback);

        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Invalid FilePath!"));
            }
            Log.e(FilePresentingProviderImpl.TAG, "Empty file path");
            return;
        }

        // Shared by the upload result and the missing-file check, so both outcomes are reported
        // the same way and both are dropped if the component has become invalid.
        com.belrazo.binder.model.interactor.Interactor.Callback uploadFileCallback = new com.belrazo.binder.model.interactor.Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {

                Log.i(FilePresentingProviderImpl.TAG, "add file - uploadfile complete and file is " + file);
                if (!componentValid) {
                    return;
                }
                // A null file on completion counts as an upload failure and is reported with error
                // 772.
                if (file == null) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    }
                    Log.e(FilePresentingProviderImpl.TAG, "Failed to upload file and filepath is " + filePath);
                    return;
                }
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    Log.w(FilePresentingProviderImpl.TAG, "shareFile file is Converting");
                    mPendingConversions.put(file, callback);
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!componentValid) {
                    return;
                }
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                }
                Log.e(FilePresentingProviderImpl.TAG, "add file - failed to upload file and error code is " + errorCode + ", error message is " + errorMessage);
            }
        };

        // A missing file is routed through the callback's onError with error 771 rather than
        // reported directly, so it follows the same component-validity rule as an upload error.
        File file = new File(filePath);
        if (!file.exists()) {
            uploadFileCallback.onError(771, "File not exist. File=" + filePath);
            return;
        }

        // Lazily creates the import interactor bound to the session binder's id; later uploads in
        // the same session reuse it.
        if (mFileImportInteractor == null) {
            mFileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            mFileImportInteractor.init(binder);
        }

        // Passes a null binder, so the upload targets the binder given to init above.
        mFileImportInteractor.uploadResourceFile(null, file.getPath(), file.getName(),
                false /* airImport */, uploadFileCallback);

    }

    /**
     * Copies the files from another binder into the session binder, then finds the shared file by
     * comparing the session's file list before and after the copy. The fragment interactor is
     * cleaned up on every outcome. A null callback rejects the call, and an empty or null file
     * list fails with error 2.
     */
    public void shareBinderFiles(String binderId, List<BinderFile> files, final ApiCallback<Void> callback) {
        postLogToServer("shareBinderFiles binderId=" + binderId);
        if (callback == null) {
            Log.e(FilePresentingProviderImpl.TAG, "shareBinderFiles  callback is null!");
            return;
        }

        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }

        if (files == null || files.size() == 0) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid BinderFile!"));
            Log.e(FilePresentingProviderImpl.TAG, "shareBinderFiles  no files!");
            return;
        }

        Log.i(FilePresentingProviderImpl.TAG, "share binder files begin and binder id is " + binderId);
        final BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        fileFolderInteractor.init(binder, null, null);

        // The size of this snapshot marks where newly copied files start in the list read after
        // the copy.
        final List<BinderFile> existingFiles = sessionInteractor.getAllFiles();

        fileFolderInteractor.copyFilesWithBinderId(
                files,
                sessionInteractor.getBinderId(),
                null,
                false /* airImport */,
                new com.belrazo.binder.model.interactor.Interactor.Callback() {

                    @Override
                    public void onCompleted(Object obj) {
                        Log.i(FilePresentingProviderImpl.TAG, "share binder files - copy files successfully!");
                        if (!componentValid) {
                            fileFolderInteractor.cleanup();
                            return;
                        }

                        BinderFile sharedFile = null;
                        List<BinderFile> newFiles = sessionInteractor.getAllFiles();
                        // For example, with 4 files before and 6 after, the file at index 4 is
                        // chosen; when several files are copied only that first new one is shared.
                        // No growth means the copy is reported as failed with error 772.
                        if (newFiles.size() > existingFiles.size()) {
                            sharedFile = newFiles.get(existingFiles.size());
                        }

                        if (sharedFile == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                        } else if (sharedFile.getFirstPage() != null) {
                            startShareWithPage(sharedFile.getFirstPage(), callback);
                        } else {
                            Log.w(FilePresentingProviderImpl.TAG, "shareFile file is Converting");

                            // These server conversion status values are answered at once with
                            // error 775 instead of waiting in mPendingConversions; any other
                            // status parks the file until its pages arrive.
                            if (sharedFile.getServerConvertStatus() == 40
                                    || sharedFile.getServerConvertStatus() == 50
                                    || sharedFile.getServerConvertStatus() == 80 ) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(775));
                                }
                            } else {
                                mPendingConversions.put(sharedFile, callback);
                            }
                        }
                        fileFolderInteractor.cleanup();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(FilePresentingProviderImpl.TAG, "share binder files failed and error code is " + errorCode + ", error message is " + errorMessage);
                        if (componentValid) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                        }
                        fileFolderInteractor.cleanup();
                    }
                });
    }

    /**
     * Creates a web-note file from the given path with a 0 by 0 size, then shares its first page
     * or waits for its pages like the other share paths. A null callback aborts before any work,
     * and an empty path fails with error 2.
     */
    public void shareWebNote(String filePath, String fileName, final ApiCallback<Void> callback)
    {
        postLogToServer("shareWebNote filePath=" + filePath + " fileName=" + fileName);
        if (callback == null) {
            Log.e(FilePresentingProviderImpl.TAG, "shareWebNote  callback is null!");
            return;
        }

        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            Log.e(FilePresentingProviderImpl.TAG, "shareWebNote  no file!");
            return;
        }

        Log.i(FilePresentingProviderImpl.TAG, "share web note begin and file path is " + filePath + ", file name is " + fileName);
        if (mFileImportInteractor == null) {
            mFileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            mFileImportInteractor.init(binder);
        }
        // A null binder means the file is created in the binder the import interactor was
        // initialised with.
        mFileImportInteractor.createWebFile(
                null /* binder */,
                filePath,
                fileName,
                0,
                0 /* width, height */,
                null,
                false /* airImport */,
                new com.belrazo.binder.model.interactor.Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(FilePresentingProviderImpl.TAG, "share web note - create web file complete and file is " + file);
                        if (!componentValid) {
                            return;
                        }

                        if (file == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                            return;
                        }
                        if (file.getFirstPage() != null) {
                            startShareWithPage(file.getFirstPage(), callback);
                        } else {
                            Log.w(FilePresentingProviderImpl.TAG, "shareFile file is Converting");

                            mPendingConversions.put(file, callback);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(FilePresentingProviderImpl.TAG, "share web note - create web file failed and error code is " + errorCode + ", error message is " + errorMessage);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(errorCode,errorMessage));
                    }
                });
    }

    /**
     * Creates a URL file from the given path and name, then shares it or parks it until its pages
     * arrive. A null callback, an invalid component or an empty path end the call before any
     * request is made.
     */
    public void shareUrlFile(String filePath, String fileName, final ApiCallback<Void> callback)
    {
        if (callback == null) {
            Log.e(FilePresentingProviderImpl.TAG, "shareUrlFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            Log.e(FilePresentingProviderImpl.TAG, "shareUrlFile  no file!");
            return;
        }

        Log.i(FilePresentingProviderImpl.TAG, "share url file begin and file path is " + filePath + ", file name is " + fileName);
        if (mFileImportInteractor == null) {
            mFileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            mFileImportInteractor.init(binder);
        }
        mFileImportInteractor.createUrlFile(
                null,
                filePath,
                fileName,
                false /* airImport */,
                new com.belrazo.binder.model.interactor.Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(FilePresentingProviderImpl.TAG, "share url file - create url file complete and file is " + file);
                        if (!componentValid) {
                            return;
                        }

                        if (file == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                            return;
                        }

                        if (file.getFirstPage() != null) {
                            startShareWithPage(file.getFirstPage(), callback);
                        } else {
                            mPendingConversions.put(file, callback);
                            Log.w(FilePresentingProviderImpl.TAG, "shareFile file is Converting");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(FilePresentingProviderImpl.TAG, "share url file - create url file failed and error code is " + errorCode + ", error message is " + errorMessage);

                        if (!componentValid) {
                            return;
                        }

                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                    }
                });
    }

    /**
     * Creates a video file with the given size, thumbnail and duration, then shares its first page
     * or waits for conversion. The same three checks as the other create paths run first.
     */
    public void shareVideoFile(String filePath, String fileName, long width, long height, String thumbnailPath, String thumbnailName, long duration, final ApiCallback<Void> callback)
    {
        if (callback == null) {
            Log.e(FilePresentingProviderImpl.TAG, "shareVideoFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            Log.e(FilePresentingProviderImpl.TAG, "shareVideoFile  no video file!");
            return;
        }

        Log.i(FilePresentingProviderImpl.TAG, "share video file and file path is " + filePath + ", name is " + fileName);
        if (mFileImportInteractor == null) {
            mFileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            mFileImportInteractor.init(binder);
        }
        mFileImportInteractor.createVideoFile(
                null /* binder */,
                filePath,
                fileName,
                width,
                height /* video size*/,
                thumbnailPath /* thumbnail */,
                thumbnailName,
                duration /* video duration*/,
                false /* airImport */,
                new com.belrazo.binder.model.interactor.Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(FilePresentingProviderImpl.TAG, "share video file - create video file complete and file is " + file);
                        if (!componentValid) {
                            return;
                        }

                        if (file == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                            return;
                        }

                        if (file.getFirstPage() != null) {
                            startShareWithPage(file.getFirstPage(), callback);
                        } else {
                            mPendingConversions.put(file, callback);
                            Log.w(FilePresentingProviderImpl.TAG, "shareFile file is Converting");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(FilePresentingProviderImpl.TAG, "create video file failed and error code is " + errorCode + ", error message is " + errorMessage);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                    }
                });
    }

    /**
     * Creates a location file with the given size, thumbnail and extra key-value data, then shares
     * or parks it as the other create paths do.
     */
    public void shareGeoLocation(String filePath, String fileName, long width, long height, String thumbnailPath,
                                 Map<String, String> extInfo, final ApiCallback<Void> callback)
    {
        if (callback == null) {
            Log.e(FilePresentingProviderImpl.TAG, "shareGeoLocation  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid file path!"));
            Log.e(FilePresentingProviderImpl.TAG, "shareGeoLocation  no file!");
            return;
        }
        Log.i(FilePresentingProviderImpl.TAG, "share Geo location begin and path is " + filePath + ", file name is " + fileName);
        if (mFileImportInteractor == null) {
            mFileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            mFileImportInteractor.init(binder);
        }
        mFileImportInteractor.createLocationFile(
                null,
                filePath,
                fileName,
                width,
                height,
                thumbnailPath,
                extInfo,
                false /* airImport */,
                new com.belrazo.binder.model.interactor.Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(FilePresentingProviderImpl.TAG, "share geo location - create location file complete and file is " + file);

                        if (!componentValid) {
                            return;
                        }
                        if (file == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                            return;
                        }

                        if (file.getFirstPage() != null) {
                            startShareWithPage(file.getFirstPage(), callback);
                        } else {
                            mPendingConversions.put(file, callback);
                            Log.w(FilePresentingProviderImpl.TAG, "shareFile file is Converting");
                        }
                    }

                    public void onError(int errorCode, String errorMessage) {
                        Log.e(FilePresentingProviderImpl.TAG, "share geo location - create location file failed and error code is " + errorCode + ", error message is " + errorMessage);

                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                    }
                });
    }

    /**
     * The only place componentValid becomes true, so it must run before any guarded share call. It
     * always succeeds and calls the callback synchronously.
     */
    public void joinShare(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<Void> callback)
    {
        Log.i(TAG, "joinShare mIFilePresentingEventListener=" + internalListener);
        postLogToServer("joinShare ");
        filePresentingListener = listener;
        componentValid = true;
        if (callback != null) {
            callback.onCompleted(null);
        }
        Log.i(TAG, "joinShare done");
    }

    /**
     * Releases the fragment first whatever the outcome. A presenter must stop page sharing on the
     * server, and state is reset only after that succeeds, so on failure the component stays valid
     * and the call can be retried. A viewer simply resets locally.
     */
    public void quitShare(final ApiCallback<Void> callback)
    {
        postLogToServer("quitShare ");
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }

        Log.i(TAG, "quitShare isPresenter=" + sessionInteractor.isPresenter());
        releaseSharingFragment();
        if (sessionInteractor.isPresenter()) {
            sessionInteractor.stopPageSharing(new com.belrazo.binder.model.interactor.Interactor.Callback() {
                @Override
                public void onCompleted(Object obj) {
                    resetSharingState();
                    if (callback != null)
                        callback.onCompleted(null);

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                    }
                    Log.e(FilePresentingProviderImpl.TAG, "Failed to quit file sharing");
                }
            });
        } else {
            resetSharingState();

            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void onSharingFragmentCreated(SharingPageFragment fragment) {
        Log.w(TAG, "onSharingFragmentCreated fragment=" + fragment);
        sharingFragment = fragment;
        sharingFragment.setPresenter(isPresenter());
        sharingFragment.setOnSharingUIEventListener(this);
    }

    @Override
    public void onSharingFragmentDestroyed(SharingPageFragment fragment) {
        if (fragment == sharingFragment && fragment != null) {
            releaseSharingFragment();
            sharingFragment = null;
        }
    }

    /**
     * Keeps the bound fragment's presenter flag in step with the session's role.
     */
    public void onPresenterChanged()
    {
        if (sharingFragment != null) {
            sharingFragment.setPresenter(isPresenter());
        }
    }

    /**
     * Builds a fragment for the session binder pointed at the current sharing page, and returns
     * null before joinShare. Any previously bound fragment is released here, but the new one is
     * not stored: it becomes sharingFragment only when onSharingFragmentCreated reports it.
     */
    public Fragment createFilePresentingFragment()
    {
        if (!componentValid) {
            Log.e(TAG, "Component invalid return null fragment");
            return null;
        }

        SharingPageFragment fragment = new SharingPageFragment();
        fragment.setIsFileShare(true);
        // getSharingPage prefers the last entry of sharedPages and otherwise asks the interactor;
        // a null page is only logged and the fragment is still returned.
        BinderPage sharingPage = getSharingPage();
        fragment.setObjectId(sessionInteractor.getBinderId());
        if (sharingPage != null) {
            fragment.setSharingPageId(sharingPage.getId());
        } else {
            Log.e(TAG, "createSharingFragment sharingPage is null!");
        }

        releaseSharingFragment();
        fragment.setPresenter(isPresenter());
        fragment.setOnSharingUIEventListener(this);

        postLogToServer("createFilePresentingFragment fragment=" + fragment);
        return fragment;
    }

    /**
     * Returns null before joinShare. Otherwise it creates the provider on first use and returns
     * the same instance until cleanup, with its events routed to the bound fragment's primary
     * page.
     */
    public AnnotationToolProvider getToolProvider()
    {
        postLogToServer("getToolProvider ");
        if (!componentValid) {
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid return null tool provider!");
            return null;
        }

        if (toolProvider == null) {
            toolProvider = new AnnotationToolProviderImpl();
            final FilePresentingProviderImpl self = this;
            toolProvider.init(new MxAnnotationToolProvider.OnMxToolEventListener() {
                @Override
                public void onToolChanged(MxAnnotationToolProvider toolProvider, MxAnnotationToolProvider.MxAnnotationType annotationType) {
                    if (sharingFragment == null) {
                        return;
                    }

                    PageFragment pageFragment = sharingFragment.getPrimaryFragment();
                    if (pageFragment == null) {
                        Log.w(FilePresentingProviderImpl.TAG, "getToolProvider->onToolChanged there isn't file, reset tool to None!");
                        if (annotationType != MxAnnotationToolProvider.MxAnnotationType.None) {
                            self.toolProvider.setAnnotationType(MxAnnotationToolProvider.MxAnnotationType.None);
                        }
                        return;
                    }

                    if (annotationType == MxAnnotationToolProvider.MxAnnotationType.None) {
                        pageFragment.doneEdit(true);
                    } else {

                        pageFragment.startEdit();
                        // Points is kept for any tool value not listed in the switch below.
                        ShapeDrawStyle drawStyle = ShapeDrawStyle.Points;
                        // Reads the tool from the callback's provider argument, which shadows the
                        // field of the same name.
                        switch (toolProvider.getTool()) {
                            case Highlight:
                                drawStyle = ShapeDrawStyle.Highlight;
                                break;
                            case Line:
                                drawStyle = ShapeDrawStyle.Line;
                                break;
                            case Arrow:
                                drawStyle = ShapeDrawStyle.ArrowLine;
                                break;
                            case RoundRect:
                                drawStyle = ShapeDrawStyle.Rect;
                                break;
                            case Ellipse:
                                drawStyle = ShapeDrawStyle.Ellipse;
                                break;
                            case Handwriting:
                                drawStyle = ShapeDrawStyle.Points;
                                break;
                            case LaserPointer:
                                drawStyle = ShapeDrawStyle.LaserPointer;
                                break;
                            case AudioBubble:
                                drawStyle = ShapeDrawStyle.AudioBubble;
                                break;
                            case Eraser:
                                drawStyle = ShapeDrawStyle.Eraser;
                                break;
                            case Image:
                                drawStyle = ShapeDrawStyle.Image;
                                break;
                            case Signature:
                                drawStyle = ShapeDrawStyle.Signature;
                                break;
                            case Text:
                                drawStyle = ShapeDrawStyle.Text;
                                break;
                            case Select:
                                drawStyle = ShapeDrawStyle.Select;
                                break;
                        }

                        pageFragment.setAnnotationTool(drawStyle);
                        pageFragment.setColor(toolProvider.getColor());
                        pageFragment.setStrokeWidth(toolProvider.getStrokeSize());
                    }

                }

                @Override
                public void onToolUndoRedoChanged(MxAnnotationToolProvider toolProvider) {

                }

                // Passes the image string straight to the primary page's addImage; nothing happens
                // without a bound fragment or a primary page.
                @Override
                public void onTooImageAdded(String s) {

                    if (sharingFragment == null) {
                        return;
                    }
                    PageFragment pageFragment = sharingFragment.getPrimaryFragment();
                    if (pageFragment != null) {
                        pageFragment.addImage(s);
                    }
                }

                @Override
                public void onSaveSignature() {

                    if (sharingFragment == null) {
                        return;
                    }
                    sharingFragment.getPrimaryFragment();

                }

                @Override
                public void onSaveAudioBubble(BubbleTagData bubbleTagData) {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageFragment pageFragment = sharingFragment.getPrimaryFragment();
                    if (pageFragment != null) {
                        pageFragment.onAudioBubbleSaved(bubbleTagData);
                    }
                }

                @Override
                public void getLocationOnScreen(int[] pos) {

                    if (sharingFragment == null) {
                        return;
                    }
                    PageFragment pageFragment = sharingFragment.getPrimaryFragment();
                    if (pageFragment != null) {
                        pageFragment.getLocationOnScreen(pos);
                    }
                }

                @Override
                public void onBringSelectedElementToFront() {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageFragment pageFragment = sharingFragment.getPrimaryFragment();
                    if (pageFragment != null) {
                        pageFragment.bringSelectedElementToFront();
                    }
                }

                @Override
                public void onEditSelectedElement() {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageFragment pageFragment = sharingFragment.getPrimaryFragment();
                    if (pageFragment != null) {
                        pageFragment.editSelectedElement();
                    }
                }

                @Override
                public void onDeleteSelectedElement() {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageFragment pageFragment = sharingFragment.getPrimaryFragment();
                    if (pageFragment != null) {
                        pageFragment.deleteSelectedElement();
                    }
                }

                @Override
                public void onDoneSelectedElement() {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageFragment pageFragment = sharingFragment.getPrimaryFragment();
                    if (pageFragment != null) {
                        pageFragment.doneSelectedElement();
                    }
                }


            });


        }

        return toolProvider;
    }


    /**
     * Common last step of every share path. It returns silently, without calling the callback,
     * when the component is invalid, and fails with error 784 for a null page. It then makes the
     * local user presenter and switches the session to the page. A presenter failure is reported
     * as error 770 and a switch failure as error 773 carrying the server's message.
     */
    public void startShareWithPage(final BinderPage curPage, final ApiCallback<Void> callback)
    {
    	if (!componentValid) {
    		return;
    	}
    	
        postLogToServer("startShareWithPage  curPage=" + curPage);
        if (curPage == null) {
            Log.e(TAG, "start share with page failed for page is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(784));
            }
            return;
        }

        // Presenter rights are obtained before the page switch is requested, so the switch is
        // issued by the presenter; the confirm flag is passed as false.
        ensurePresenter(false, new com.belrazo.binder.model.interactor.Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                Log.i(FilePresentingProviderImpl.TAG, "force to be presenter successfully!");

                if (!componentValid) {
                    return;
                }
                if (!componentValid) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(260));
                    }
                    return;
                }
                sessionInteractor.switchToPage(curPage.getId(), new com.belrazo.binder.model.interactor.Interactor.Callback() {
                    @Override
                    public void onCompleted(Object obj) {
                        Log.i(FilePresentingProviderImpl.TAG, "Share page successfully");
                        if (!componentValid) {
                            return;
                        }
                        if (callback != null)
                            callback.onCompleted(null);

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(FilePresentingProviderImpl.TAG, "switchToPage onError: errorCode=" + errorCode + " message=" + errorMessage);

                        if (!componentValid) {
                            return;
                        }
                        if (callback != null) {

                            callback.onFailed(SessionErrorImp.getError(773, errorMessage));
                        }


                    }
                });


            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(FilePresentingProviderImpl.TAG, "Failed to get presenter and error code is " + errorCode + ", error message is " + errorMessage);

                if (!componentValid) {
                    return;
                }
                if (callback != null) {

                    callback.onFailed(SessionErrorImp.getError(770));
                }


            }
        });
    }


    /**
     * The listener is one-shot: it is cleared after it fires from resetSharingState or a
     * whiteboard error.
     */
    public void setLifecycleListener(MxFilePresentingProvider.OnLifecycleEventListener listener)
    {
        lifecycleListener = listener;
    }

    /**
     * Deletes the whole file that owns the sharing page, then shares the page at the index where
     * that file's first page stood, clamped to the last page. For example, with pages [A1, A2, B1,
     * C1] and B1 shared, currentPos is 2, and after deletion [A1, A2, C1] the page at index 2, C1,
     * is shared; deleting C1 instead gives pos 3, clamped to 2, so B1 is shared. With no pages
     * left, sharing stops. A null callback aborts at once.
     */
    public void deleteCurrentPage(final ApiCallback<Boolean> callback)
    {
        postLogToServer("deleteCurrentPage  callback=" + callback);
        if (callback == null) {
            Log.w(TAG, "deleteCurrentPage callback isn't set!");
            return;
        }

        if (sessionInteractor == null) {
            callback.onFailed(SessionErrorImp.getError(260));
            return;
        }
        sessionInteractor.retrievePages(null);

        List<EntityBase> pages = sessionInteractor.getAllPages();
        BinderPage page = null;
        // No pages or no sharing page is reported as success without deleting anything.
        if (pages.size() == 0 || sessionInteractor.getSharingPage() == null) {
            Log.w(TAG, "deleteCurrentPage failed for page size is 0 or sharing page is null!");
            callback.onCompleted(true);
            return;
        } else {
            page = sessionInteractor.getSharingPage();
            BinderFile file = page.getFile();

            // Uses the position of the file's first page, not of the sharing page itself, because
            // the whole file is removed.
            final int currentPos = pages.indexOf(page.getFile().getFirstPage());
            com.belrazo.binder.model.interactor.Interactor.Callback deleteCallback = new com.belrazo.binder.model.interactor.Interactor.Callback() {
                @Override
                public void onCompleted(Object obj) {
                    // The deletion has already happened, so an invalid component still reports
                    // success instead of an error.
                    if (!componentValid) {
                        Log.e(TAG, "mSessionInteractor is null after delete page!");
                        callback.onCompleted(true);
                        return;
                    }
                    List<EntityBase> pages = sessionInteractor.getAllPages();
                    Log.d(TAG, "deleteFiles, onCompleted, page size = " + pages.size());
                    if (pages.size() > 0) {
                        // reset the sharing page
                        int pos = currentPos;
                        if (pages.size() <= currentPos) {
                            pos = pages.size() - 1;
                        }
                        EntityBase sharingPage = pages.get(pos);
                        sessionInteractor.switchToPage(sharingPage.getId(), new com.belrazo.binder.model.interactor.Interactor.Callback() {
                            @Override
                            public void onCompleted(Object obj) {

                                callback.onCompleted(true);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {

                                callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));

                            }
                        });

                    } else {
                        // With no pages left, sharing is stopped without waiting for the result,
                        // and success is reported right away.
                        sessionInteractor.stopPageSharing(null);
                        callback.onCompleted(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));

                }
            };
            sessionInteractor.deleteFiles(Arrays.asList(file), deleteCallback);

        }

    }

    public boolean isSharingStarted()
    {
        return sharingStarted;
    }

    /**
     * Sends a clear-pointer request tagged with a fresh UUID request id, the binder and the page.
     * It also refreshes lastLaserPointerTime, so a move arriving within 200 ms of a clear is
     * dropped. Failed responses are only logged.
     */
    public void notifyLaserPointerCleared(String pageId)
    {
        if (sessionInteractor == null || mBinderSdk == null) {
            return;
        }
        postLogToServer("notifyLaserPointerCleared  pageId=" + pageId);
        lastLaserPointerTime = System.currentTimeMillis();
        final JsonRequest request = new JsonRequest("CLEAR_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("page_id", pageId);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String message) {
                if (!response.isRequestSuccess()) {
                    Log.w(TAG, "notifyLaserPointerMoved onResponse not success, request=" + request.toString());
                }
            }
        });

    }

    /**
     * Shared by the move and clear paths as the time of the last laser request sent.
     */
    private long lastLaserPointerTime;
    /**
     * Fire-and-forget: no response listener is passed. The timestamp advances only when a request
     * is sent, so dropped moves aren't resent. For example, after a send at 1000 ms, a move at
     * 1150 is dropped and one at 1210 is sent.
     */
    public void notifyLaserPointerMoved(String pageId, long x, long y)
    {
        if (sessionInteractor == null || mBinderSdk == null) {
            return;
        }
        long cur = System.currentTimeMillis();
        // throttle: send at most one move every 200 ms
        if (cur - lastLaserPointerTime < 200) {
            return;
        }
        lastLaserPointerTime = cur;
        final JsonRequest request = new JsonRequest("MOVE_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("page_id", pageId);
        request.addDataItem("px", x);
        request.addDataItem("py", y);
        mBinderSdk.sendRequest(request, null);

    }

    /**
     * Only logs; the file must be non-null because its first page is read for the log line.
     */
    public void onFileCreated(BinderFile file)
    {
        Log.i(TAG, "onFileCreated file=" + file + " firstPage=" + file.getFirstPage());
    }

    public void onFileDeleted(BinderFile file)
    {
        Log.i(TAG, "onFileDeleted file=" + file + " firstPage=" + file.getFirstPage());
    }

    /**
     * Expects a non-empty list, and only the first page decides what happens. If that page's file
     * is waiting in mPendingConversions, its first page (or this page when the first page isn't
     * known) is shared with the stored callback. Otherwise, if an agent share is waiting, this
     * page is shared and the result is relayed to agentShareCallback.
     */
    public void onPageCreated(List<BinderPage> pages)
    {
        Log.i(TAG, "onPageCreated pages.size() = " + pages.size());
        postLogToServer("onPageCreated pages.size() = " + pages.size());

        if (!componentValid) {
            return;
        }

        BinderPage curPage = pages.get(0);
        if (curPage.getFile() != null && mPendingConversions.containsKey(curPage.getFile())) {// If the client doesn't set the callback, we still need to share the first page
            final ApiCallback<Void> pendingCallback = mPendingConversions.get((curPage.getFile()));
            BinderFile file = curPage.getFile();
            if (file.getFirstPage() != null) {
                startShareWithPage(file.getFirstPage(), pendingCallback);
            } else {
                if (curPage != null) {
                    startShareWithPage(curPage, pendingCallback);
                }
            }
            Log.i(TAG, "File shared successfully and file name is " + file.getName());
            // Keeps the key but maps it to null, so the stored callback is not handed out again.
            mPendingConversions.put(file, null);
        } else if (null != agentShareCallback) {
            Log.i(TAG, "File shared and mAgentShareCallback is " + agentShareCallback);
            final FilePresentingProviderImpl self = this;
            // The wrapper reads the field when the share finishes, so the stored callback fires
            // once and is then cleared whether the share succeeds or fails.
            startShareWithPage(curPage, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (self.agentShareCallback != null) {
                        self.agentShareCallback.onCompleted(null);
                    }
                    self.agentShareCallback = null;
                }

                @Override
                public void onFailed(SessionError e) {
                    if (self.agentShareCallback != null) {
                        self.agentShareCallback.onFailed(e);
                    }
                    self.agentShareCallback = null;
                }
            });
        }
    }

    /**
     * Only viewers react: when the session has no pages left, sharing ends locally and the public
     * listener is told. A presenter's deletions are handled by deleteCurrentPage, which stops
     * sharing itself.
     */
    public void onPageDeleted(List<BinderPage> pages) {
        if (sessionInteractor != null) {
            if (!sessionInteractor.isPresenter()) {
                if (sessionInteractor.getAllPages().size() == 0) {
                    resetSharingState();
                    if (filePresentingListener != null) {
                        filePresentingListener.onFilePresentingStopped(this);
                    }
                }
            }
        }
    }

    /**
     * Removes the file's pending entry and fails its callback with error 775; an entry already
     * mapped to null is removed without any call.
     */
    public void onFileConvertFailed(BinderFile file) {

        if (!componentValid) {
            return;
        }
        if (mPendingConversions.containsKey(file)) {
            ApiCallback<Void> pendingCallback = mPendingConversions.remove(file);
            if (pendingCallback != null) {
                pendingCallback.onFailed(SessionErrorImp.getError(775));
            }
        }

    }

    /**
     * Maps each file that is still converting to the callback to complete once its pages arrive.
     * Lookups depend on BinderFile equality, because onPageCreated looks files up through
     * page.getFile().
     */
    private Map<BinderFile, ApiCallback<Void> > mPendingConversions = new HashMap<>();

    /**
     * Sends a CREATE_FILE request of type whiteboard with the given size and name. On success it
     * parses the file_id data as a JSON array and uses the first element's item_id as the new
     * file's id, so a value of [{"item_id":"F1"}] gives id F1. The returned BinderFile carries
     * only that id and the binder id. An empty array or a parse failure is reported as an invalid
     * response with the response's error code.
     */
    private void createWhiteBoard(long width, long height, String fileName, final com.belrazo.binder.model.interactor.Interactor.Callback<BinderFile> callback) {
        if (sessionInteractor == null || mBinderSdk == null) {
            callback.onError(SessionErrorImp.getError(260).getErrorCode(), SessionErrorImp.getError(260).getErrorMessage());
            return;
        }
        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("type", "whiteboard");
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("name", fileName);

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String text) {
                if (response.isRequestSuccess()) {

                    // The interactor may have been nulled by cleanup before the reply arrived, so
                    // the result is turned into error 260.
                    if (sessionInteractor == null) {
                        if (callback != null) {
                            callback.onError(SessionErrorImp.getError(260).getErrorCode(), SessionErrorImp.getError(260).getErrorMessage());
                        }
                        return;
                    }

                    BinderFile file = new BinderFile();
                    file.setObjectId(sessionInteractor.getBinderId());

                    String fileIdInfo = response.getDatas().stringValueWithKey("file_id");
                    try {
                        JSONArray jarray = new JSONArray(fileIdInfo);
                        if (jarray.length() > 0) {
                            file.setId(jarray.getJSONObject(0).getString("item_id"));
                            if (callback != null) {
                                callback.onCompleted(file);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), "Invalid Reponse!");
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * When the local user is already presenter, the callback completes synchronously with true;
     * otherwise the interactor is asked to make the local user presenter, with false passed
     * through, and that call reports to the same callback.
     */
    private void ensurePresenter(boolean confirm, final com.belrazo.binder.model.interactor.Interactor.Callback<Boolean> callback)
    {
        if (!sessionInteractor.isPresenter()) {
            sessionInteractor.setPresenterToSelf(false, callback);
        } else {
            callback.onCompleted(true);
        }
    }

    /**
     * Finishes any in-progress annotation before detaching, then drops the reference so later UI
     * events from that fragment are not handled here.
     */
    private void releaseSharingFragment()
    {
        if (sharingFragment != null) {
            sharingFragment.doneAnnotation();
            sharingFragment.setOnSharingUIEventListener(null);
            sharingFragment = null;
        }
    }

    /**
     * Mirrors the fragment's undo availability onto the tool provider when one exists; the redo
     * handler below does the same for redo.
     */
    @Override
    public void onSetUndoEnabled(boolean enable) {
        if (toolProvider != null) {
            toolProvider.setUndoEnable(enable);
        }

    }

    @Override
    public void onSetRedoEnabled(boolean enable) {
        if (toolProvider != null) {
            toolProvider.setRedoEnable(enable);
        }
    }

    /**
     * Switches only when the selected page differs from the current sharing page, which avoids
     * redundant switch requests; the result is not awaited.
     */
    @Override
    public void onPageSelected(BinderPage page) {
        if (sessionInteractor == null) {
            Log.e(TAG, "onPageSelected mSessionInteractor is null!");
            return;
        }
        if (page != null) {
            if (sessionInteractor.getSharingPage() == null
                    || !page.equals(sessionInteractor.getSharingPage())) {
                sessionInteractor.switchToPage(page.getId(), null);
            }
        }
    }

    /**
     * Forwards the fragment's pointer moves to the server, subject to the 200 ms throttle in
     * notifyLaserPointerMoved.
     */
    @Override
    public void onLaserPointerMoved(String pageId, long px, long py) {
        if (sessionInteractor == null) {
            return;
        }
        notifyLaserPointerMoved(pageId, px, py);

    }

    @Override
    public void onLaserPointerCleared(String pageId) {
        notifyLaserPointerCleared(pageId);
    }

    /**
     * This and the handlers below relay fragment UI requests to internalListener with this
     * provider as the source, and do nothing while no listener is set.
     */
    @Override
    public void onPickImage() {
        if (internalListener != null) {
            internalListener.onPickImage(this);
        }
    }

    @Override
    public void onEditSignature() {
        if (internalListener != null) {
            internalListener.onEditSignature(this);
        }
    }

    @Override
    public void onShowSelectContextMenu(RectF editViewRect, ShapeDrawStyle shapeDrawStyle, boolean isEditGroupShape) {
        if (internalListener != null) {
            internalListener.onShowSelectContextMenu(this, editViewRect, shapeDrawStyle, isEditGroupShape);
        }
    }

    @Override
    public void onHideSelectContextMenu() {
        if (internalListener != null) {
            internalListener.onHideSelectContextMenu(this);
        }
    }

    @Override
    public void onCreateAudioBubble(Object obj) {
        if (internalListener != null) {
            internalListener.onCreateAudioBubble(this, obj);
        }
    }

    @Override
    public void onEditAudioBubble(Object obj) {
        if (internalListener != null) {
            internalListener.onEditAudioBubble(this, obj);
        }
    }

    @Override
    public void onShowBubblePlayIndicator(boolean isShow, RectF bubbleRect) {
        if (internalListener != null) {
            internalListener.onShowBubblePlayIndicator(this, isShow, bubbleRect);
        }
    }

    @Override
    public void onShowBubbleText(String text, float x, float y, Integer textColor, float textLineWidth, Integer textBackgroundColor, float textSize, Typeface typeFace) {
        if (internalListener != null) {
            internalListener.onShowBubbleText(this, text, x, y, textColor, textLineWidth, textBackgroundColor, textSize, typeFace);
        }
    }

    @Override
    public void onShowTextStyleSelectView()
    {
        if (internalListener != null) {
            internalListener.onShowTextStyleSelectView(this);
        }
    }

    @Override
    public void onHideTextStyleSelectView()
    {
        if (internalListener != null) {
            internalListener.onHideTextStyleSelectView(this);
        }
    }



    /**
     * Reports false when there is no interactor, for example after cleanup.
     */
    private boolean isPresenter() {
        if (sessionInteractor != null) {
            return sessionInteractor.isPresenter();
        }
        return false;
    }

    /**
     * The last entry of sharedPages takes priority; otherwise the interactor's current sharing
     * page is used, or null once the interactor is gone.
     */
    public BinderPage getSharingPage()
    {
        if (sharedPages.size() > 0) {
            return (BinderPage)sharedPages.get(sharedPages.size() -1);
        }
        if (sessionInteractor == null) {
            return null;
        }
        return sessionInteractor.getSharingPage();
    }

    /**
     * Relays the local video status for a page to the session without waiting for a result;
     * nothing is sent after cleanup.
     */
    @Override
    public void setVideoStatus(String pageId, int status, long time)
    {
        if (sessionInteractor != null) {
            sessionInteractor.setVideoStatus(pageId, status, time, null);
        }
    }


    /**
     * Releases the fragment, obtains presenter rights, and then delegates to quitShare. Because
     * the user is then presenter, quitShare stops page sharing on the server before resetting. A
     * failure to become presenter is reported as error 770.
     */
    @Override
    public void endShare(final ApiCallback<Void> callback)
    {
        Log.w(TAG, "endShare callback=" + callback);
        postLogToServer("endShare mComponentValid=" + componentValid);

        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(FilePresentingProviderImpl.TAG, "Component invalid already");
            return;
        }

        releaseSharingFragment();

        final FilePresentingProviderImpl self = this;
        ensurePresenter(false, new com.belrazo.binder.model.interactor.Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(770));
                }
                Log.e(FilePresentingProviderImpl.TAG, "Failed to get presenter privilege and error code is " + errorCode + ", error message is " + message);

            }

            @Override
            public void onCompleted(Object o) {
                self.quitShare(callback);
            }
        });

    }

    /**
     * Runs three steps in order, each only after the previous succeeds: become presenter, delete
     * all session files, stop page sharing. State is reset only at the end. A failed delete is
     * reported as error 774 with the server message. If stopping fails, the files are already gone
     * and the component stays valid.
     */
    @Override
    public void forceEndShare(final ApiCallback<Void> callback)
    {
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        releaseSharingFragment();
        ensurePresenter(false, new com.belrazo.binder.model.interactor.Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(770));
                }
                Log.e(FilePresentingProviderImpl.TAG, "Failed to get presenter privilege and error code is " + errorCode + ", error message is " + message);
            }

            @Override
            public void onCompleted(Object o) {


                sessionInteractor.deleteAllFiles(new com.belrazo.binder.model.interactor.Interactor.Callback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(774, message));
                        }
                        Log.e(FilePresentingProviderImpl.TAG, "Failed to delete sharing files and error code is " + errorCode + ", error message is " + message);

                    }

                    @Override
                    public void onCompleted(Object o) {


                        sessionInteractor.stopPageSharing(new com.belrazo.binder.model.interactor.Interactor.Callback() {
                            @Override
                            public void onError(int errorCode, String message) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                                }
                                Log.e(FilePresentingProviderImpl.TAG, "Failed to stop file sharing and error code is " + errorCode + ", error message is " + message);


                            }

                            @Override
                            public void onCompleted(Object o) {

                                resetSharingState();

                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }
                        });
                    }
                });
            }
        });


    }

    /**
     * Gate checked by most public operations and async callbacks; only joinShare sets it to true,
     * while resetSharingState and cleanup clear it.
     */
    private boolean componentValid = false;
    public boolean isComponentValid()
    {
        return componentValid;
    }

    private MxBinderSdk mBinderSdk;
    /**
     * Package-visible session interactor; cleanup nulls it, and several methods check it for null
     * before use.
     */
    LiveSessionInteractor sessionInteractor;

    public ViewGroup getPresentingView() {

        return null;
    }

    public void onSessionReconnecting() {

    }

    public void onSessionReconnected() {

    }

    @Override
    public void onSessionReconnectingTimeout() {

    }
}
