/*
 * Presenter for a screen that shows one flow inside a binder: its activity feed, checklists,
 * attachments and to-do state. It forwards the flow's change callbacks to the view and turns user
 * actions into interactor calls. The expected order is initialize, then onViewCreate, which loads
 * the binder. When the binder loads or comes up to date, initFlowInteractor subscribes to the
 * flow. Only after that subscription succeeds do the feed list, checklists and base object become
 * available. Most actions are gated on mFlowInteractor, which stays null until the binder has
 * loaded and is cleared again by cleanup.
 */
package com.belrazo.binder.ui.flow;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements every callback interface the binder, feed and flow interactors report through, so the
 * same instance is passed as the listener to all of them. T is the view it drives and K is the
 * concrete type the flow's base object is cast to once the flow subscription succeeds.
 */
public abstract class AbsFlowDetailsPresenter<T extends FlowDetailsView, K extends EntityBase> extends MvpPresenterBase<T, BinderFlow> implements BinderFeedsInteractor.OnBinderFeedCallback, BinderInteractor.OnBinderCallback, BinderFlowInteractor.OnBinderFlowCallback, BinderFlowInteractor.OnChecklistTaskCallback, BinderFlowInteractor.OnFlowChecklistCallback, BinderFlowInteractor.OnFlowActivityCallback {
    static final String logTag = "AbsFlowDetailsPresenter";
    /**
     * Built fresh in onBinderLoadSuccess from the id and binder id of mData, and handed to the
     * flow interactor; it is not the same object as mData.
     */
    public BinderFlow mBinderFlow;
    /**
     * Pending voice-message feed created by createAudioFeed; it is consumed and cleared by
     * sendVoiceMessage.
     */
    protected BinderFeed mAudioFeed;
    public BinderInteractor mBinderInteractor;
    protected BinderFlowInteractor mFlowInteractor;
    protected BinderFeedsInteractor mBinderFeedsInteractor;
    /**
     * Flow passed to initialize; its binder id decides which binder is loaded, and while it is
     * null initFlowInteractor does nothing.
     */
    protected BinderFlow mData;
    protected BinderObject mBinderObject;
    /**
     * Either set from outside through setBaseObject or replaced by the flow's base object once the
     * flow subscription succeeds; message sends attach it to each new feed.
     */
    protected K mBaseObject;
    protected FileImportInteractor mFileImportInteractor;
    /**
     * Set true only when the flow subscription succeeds and false when it fails. onBinderUpToDate
     * reads it to decide whether to subscribe again.
     */
    boolean mIsFlowValid;
    /**
     * Filled from the owner capability map fetched in onBinderUpToDate; it stays false until that
     * call completes.
     */
    boolean mOwnerHasDelegate;

    /**
     * Owner feature tags read by the has* checks; while it is null every check returns true.
     */
    Map<String, String> mFeatureSettings;

    /**
     * Factory hook so subclasses can supply a different binder interactor; initialize calls it
     * once per initialization.
     */
    protected BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(BinderFlow binderFlow) {
        // Registration and interactor creation happen before the null check, so cleanup still has
        // something to unregister and clean even when no flow was given.
        BusProvider.getInstance().register(this);
        mBinderInteractor = makeBinderInteractor();

        if (binderFlow == null)
            return;
        mData = binderFlow;
        // A stub holding only the binder id, shared by the file-import and feed interactors;
        // onViewCreate replaces it with another stub for the same id.
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(binderFlow.getBinderId());
        mFileImportInteractor = new FileImportInteractorImpl();
        mFileImportInteractor.init(mBinderObject);
        mBinderFeedsInteractor = new BinderFeedsInteractorImpl();
        mBinderFeedsInteractor.init(mBinderObject, this);
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned and then nulled, so callbacks that check for null afterwards
        // skip their work instead of using a torn-down interactor.
        super.cleanup();
        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }

        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }

        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.cleanup();
            mBinderFeedsInteractor = null;
        }

        mAudioFeed = null;
        mFileImportInteractor = null;
        // Any exception thrown by unregister is logged here and not passed on, so cleanup always
        // finishes.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            Log.e(logTag, "unregister error");
        }
    }

    @Override
    public void onViewCreate(T view) {
        super.onViewCreate(view);
        mView = view;

        String binderId = mData != null ? mData.getBinderId() : null;
        if (TextUtils.isEmpty(binderId) && mBaseObject != null
                && mBaseObject instanceof BinderTodo) {
            binderId = ((BinderTodo) mBaseObject).getBinderId();
        }

        if (!TextUtils.isEmpty(binderId)) {
            // Loading the binder is what later triggers onBinderLoadSuccess and with it the flow
            // subscription. The feed interactor built in initialize is not rebuilt here.
            mBinderInteractor.init(this);
            mBinderInteractor.load(binderId, null);
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(binderId);
            mFileImportInteractor = new FileImportInteractorImpl();
            mFileImportInteractor.init(mBinderObject);
        }

    }

    public void setBookmark(boolean bookmark) {
        // Does nothing until the flow interactor exists; failures are only logged.
        if (mFlowInteractor != null) {
            mFlowInteractor.setBookmarked(bookmark, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {

                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(logTag, "setBookmark errorCode = {}, message = {}", code, msg);
                }
            });
        }
    }

    public void sendTextMessage(String text, final List<String> tags) {
        // Gated on the flow interactor existing, even though the message itself goes out through
        // the feeds interactor.
        if (mFlowInteractor != null) {
            String origin = null;
            Map<String, String> filterMap = BBCodeMaps.getFilterMap();
            String result = text;
            // Each map key is applied as a regular expression and each value as a replacement
            // string, so '$' and '\' in a value are special. If no pattern changes the text,
            // result stays equal to text and origin remains null.
            for (Map.Entry<String, String> entry : filterMap.entrySet()) {
                result = result.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            // The unfiltered text is sent as origin only when filtering changed something, so the
            // server gets both forms in that case alone.
            if (!result.equals(text)) {
                origin = text;
            }
            text = result;
            mBinderFeedsInteractor.sendTextMessage(text, origin, tags, mBaseObject, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    Log.i(logTag, "sendTextMessage success");
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(logTag, "sendTextMessage errorCode = {}, message = {}", code, msg);
                }
            });
        }
    }

    public void sendVoiceMessage(String filePath, long duration, String tempUUID) {
        // mAudioFeed should already be set by createAudioFeed. It is handed over as-is and then
        // cleared right after the call returns, so a second send without a new createAudioFeed
        // passes null.
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.sendVoiceMessage(mAudioFeed, filePath, duration, tempUUID, mBaseObject, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                }

                @Override
                public void onError(int code, String msg) {
                    // Clears the pending feed again on failure, in case createAudioFeed ran
                    // between the send and the error.
                    resetAudioFeed();
                }
            });
        }
        resetAudioFeed();
    }

    public void updateTextMessage(BinderComment binderComment, String text, final List<String> tags) {
        // Runs the same BBCode filtering as sendTextMessage, but edits the existing comment
        // through the flow interactor.
        if (mFlowInteractor != null) {
            String origin = null;
            Map<String, String> filterMap = BBCodeMaps.getFilterMap();
            String result = text;
            for (Map.Entry<String, String> entry : filterMap.entrySet()) {
                result = result.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            if (!result.equals(text)) {
                origin = text;
            }
            text = result;

            mFlowInteractor.updateTextMessage(binderComment, text, origin, tags, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {

                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(logTag, "sendTextMessage errorCode = {}, message = {}", code, msg);
                }
            });
        }
    }

    public void deleteTextMessage(BinderFeed feed) {
        // Takes the comment from the feed before choosing the route; both routes delete by that
        // comment.
        final BinderComment binderComment = BinderFeedUtil.getComment(feed);
        // A type-102 feed marked as a flow reply is deleted through the feeds interactor as a
        // comment. Every other feed goes through the flow interactor.
        if (feed.getType() == 102 && feed.isFlowReply()) {
            if (mBinderFeedsInteractor != null) {
                mBinderFeedsInteractor.deleteComment(binderComment, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        Log.i(logTag, "deleteComment: success");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.e(logTag, "deleteComment: errorCode = {}, message = {}", code, msg);
                    }
                });
            }
        } else {
            if (mFlowInteractor != null) {
                mFlowInteractor.deleteTextMessage(binderComment, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.e(logTag, "deleteTextMessage errorCode = {}, message = {}", code, msg);
                    }
                });
            }
        }
    }

    public void setDueDate(long dueTime) {
        if (mFlowInteractor != null) {
            // The progress indicator is hidden in both the success and the error callback, so it
            // cannot stay on screen after the request ends.
            showProgress();
            mFlowInteractor.setDueDate(dueTime, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    hideProgress();
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(logTag, "setDueDate errorCode = {}, message = {}", code, msg);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        Log.i(logTag, "onActivitiesCreated");
        if (mView != null) {
            // Incremental change from the activity subscription; the first full list arrives
            // through setListData in initFlowInteractor.
            mView.notifyItemsAdded(feeds);
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        Log.i(logTag, "onActivitiesUpdated");
        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
        }
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        Log.i(logTag, "onActivitiesDeleted");
        if (mView != null) {
            mView.notifyItemsDeleted(feeds);
        }
        // After the view is updated, the first deleted feed whose type is in this set posts one
        // ActionEvent(197) and refreshes the base object. The return stops the loop, so a batch
        // with several matching feeds still posts only once.
        for (BinderFeed feed : feeds) {
            switch (feed.getType()) {
                case 640:
                case 641:
                case 642:
                case 645:
                case 646:
                case 647:
                case 606:
                    ActionEvent actionEvent = new ActionEvent(197);
                    BusProvider.getInstance().post(actionEvent);
                    if (mView != null) {
                        mView.notifyBaseObjectUpdate();
                    }
                    return;
            }
        }
    }

    @Override
    public void onBinderFlowUpdated() {
        Log.i(logTag, "onBinderFlowUpdated");
        if (mView != null) {
            mView.updateHeaderView();
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onBinderFlowDeleted() {
        if (mView != null) {
            mView.notifyBaseObjectDelete();
        }
        // Posts mBinderFlow, which is null if the binder never finished loading.
        ActionEvent actionEvent = new ActionEvent(mBinderFlow, 193);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> flowReferences) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> flowReferences) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> flowReferences) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowTodoUpdated() {
        Log.i(logTag, "onFlowTodoUpdated");
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onBinderUpToDate() {
        // fetch owner capabilities
        mBinderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCompleted(Map<String, Object> cap) {
                if (cap != null) {
                    // Boolean.TRUE.equals yields false when the entry is missing or is not a
                    // Boolean.
                    mOwnerHasDelegate = Boolean.TRUE.equals(cap.get("has_board_owner_delegate"));
                    // Unchecked cast of the tags entry. When cap is null, neither field changes
                    // and earlier values are kept.
                    mFeatureSettings = (Map<String, String>) cap.get("tags");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "fetchOwnerCap errorCode = {}, message = {}",
                        errorCode, message);
            }
        });

        Log.i(logTag, "onBinderUpToDate: mIsFlowValid={}", mIsFlowValid);
        // Resubscribes only when no earlier flow subscription has succeeded. It relies on
        // mBinderFlow, which onBinderLoadSuccess sets.
        if (!mIsFlowValid)
            initFlowInteractor();
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        // Role changes can grant or remove write access, so the view is told the current value
        // rather than a value from the member list.
        final boolean canWrite = mBinderInteractor.canWrite();
        if (mView != null) {
            mView.updateViewsAfterRoleChange(canWrite);
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }

    @Override
    public void onBinderTooManyFeeds() {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderDeleted() {
        if (mView != null) {
            mView.showBinderDeletedAlert();
        }
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {
    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
    }

    @Override
    public void onBinderLoadSuccess(boolean isMemberChanged) {
        if (mBinderInteractor != null) {
            // Member and bot lists are pushed to the view only on success; errors are ignored.
            mBinderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (mView != null) {
                        mView.reloadBinderMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }

            });

            mBinderInteractor.fetchBots(new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    // Passes the raw list through unchecked; its element type is whatever
                    // fetchBots returns.
                    List botObjects = (List) o;
                    if (mView != null) {
                        mView.reloadBots(botObjects);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }

            });
        }

        // Each successful load replaces mBinderFlow and rebuilds the flow interactor on it. The
        // old interactor is cleaned up inside initFlowInteractor.
        mBinderFlow = new BinderFlow();
        if (mData != null) {
            mBinderFlow.setId(mData.getId());
            mBinderFlow.setObjectId(mData.getBinderId());
        }

        initFlowInteractor();
    }

    public boolean canWrite() {
        // Reports no write access until the binder interactor exists, and again after cleanup.
        if (mBinderInteractor != null) {
            return mBinderInteractor.canWrite();
        }
        return false;
    }

    /**
     * Subscribes to the flow's checklists, then to the tasks of the first checklist only. An empty
     * or null list subscribes to no tasks.
     */
    final void loadChecklists() {
        if (mFlowInteractor == null) {
            return;
        }

        mFlowInteractor.subscribeChecklists(new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                List<BinderChecklist> checklists = (List<BinderChecklist>) o;
                // Checked again inside the callback because cleanup may have cleared the
                // interactor before the result arrived.
                if (mFlowInteractor != null && checklists != null && !checklists.isEmpty()) {
                    mFlowInteractor.subscribeChecklistTasks(checklists.get(0), new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object o) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void onChecklistsCreated(List<BinderChecklist> checklists) {
        // A new checklist may be the first one, so the subscription is rebuilt to pick up its
        // tasks.
        loadChecklists();
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsUpdated(List<BinderChecklist> checklists) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsDeleted(List<BinderChecklist> checklists) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksCreated(List<ChecklistTask> checklistTasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> checklistTasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> checklistTasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    public void createImageFile(ImageProcessor.BitmapInfo model) {

        // When checkFileSize returns true the image is skipped with no upload.
        if (UserCapUtil.checkFileSize(model.path)) return;
        if (mFileImportInteractor != null) {
            String originPath = null;
            // GIFs always upload at original size; for any model marked this way the original path
            // is passed too, otherwise originPath stays null.
            if (AndroidUtils.isGif(model.originalPath)) {
                model.useOriginalSize = true;
            }
            if (model.useOriginalSize) {
                originPath = model.originalPath;
            }
            // The interactor returns a JsonResponse at once, while the callback reports the final
            // result. The immediate response is what attaches the new file to the flow.
            JsonResponse response = mFileImportInteractor.createImageFile(null, model.path, null, model.outWidth, model.outHeight,
                model.thumbnailPath, originPath, true, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    Log.i(logTag, "createImageFile onCompleted()");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "createImageFile onError(), errorCode={}, message={}", errorCode,
                        message);
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, message);
                    }
                }
            });
            handleCreateFileResponse(response);
        }
    }

    /**
     * Only a PENDING response leads to an attachment; any other code type, or a null response,
     * does nothing.
     */
    protected void handleCreateFileResponse(JsonResponse response) {
        if (response == null) {
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.PENDING) {
            JsonResponseData data = response.getDatas();
            BinderFile file = null;
            if (data != null) {
                String itemId = null;
                // Two response shapes are handled. If the data holds a "file_id" list, the id is
                // the "item_id" of its first entry; otherwise "file_id" itself is read as a
                // string. For example, a "file_id" list whose first entry has item_id "x" gives
                // itemId "x".
                List<JsonResponseData> resultList = data.datasWithKey("file_id");
                if (resultList != null && !resultList.isEmpty()) {
                    JsonResponseData theData = resultList.get(0);
                    if (theData != null) {
                        itemId = theData.stringValueWithKey("item_id");
                    }
                } else {
                    itemId = data.stringValueWithKey("file_id");
                }
                Log.d(logTag, "handleCreateFileResponse(), id={}", itemId);
                // An empty or missing id makes no attachment. mBinderObject must be set by this
                // point because its object id is copied.
                if (!StringUtils.isEmpty((CharSequence) itemId)) {
                    file = new BinderFile();
                    file.setId(itemId);
                    file.setObjectId(mBinderObject.getObjectId());
                }
            }

            if (file != null) {
                List<BinderFile> files = Arrays.asList(file);
                createAttachments(files, null);
            }
        }
    }

    public void createImageFiles(List<ImageProcessor.BitmapInfo> modelList) {
        if (modelList == null) {
            Log.e(logTag, "Oops! createImageWithGroup(), model is null");
            return;
        }

        // An empty list does nothing; each image is created and attached on its own, so one
        // failure does not stop the rest.
        if (modelList.size() > 0) {
            for (ImageProcessor.BitmapInfo model : modelList) {
                createImageFile(model);
            }
        }
    }

    public void createVideoFile(ImageProcessor.VideoInfo videoInfo) {
        if (videoInfo == null) {
            Log.e(logTag, "createVideo(), info is null");
            return;
        }

        if (TextUtils.isEmpty(videoInfo.path)) {
            return;
        }

        if (UserCapUtil.checkFileSize(videoInfo.path)) return;

        // A large video only triggers an alert; the upload still goes ahead, and both callbacks
        // dismiss the alert.
        if (MXFileUtil.isFilesSizeLarger(Arrays.asList(videoInfo.path)) && mView != null) {
            mView.showLargerFileUploadAlert();
        }

        // A path that does not point to an existing file is dropped silently, after the large-file
        // alert may already be showing.
        File file = new File(videoInfo.path);
        if (!file.exists())
            return;

        if (mFileImportInteractor != null) {
            JsonResponse response = mFileImportInteractor.createVideoFile(null, file.getAbsolutePath(), null, videoInfo.width, videoInfo.height, videoInfo.backgroupPath,
                    videoInfo.thumbnailPath, videoInfo.length, true, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object data) {
                            Log.i(logTag, "createVideoFile onCompleted()");
                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                            }
                        }
                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag, "createVideoFile onError(), errorCode={}, message={}", errorCode, message);
                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                            }
                            if (mView != null) {
                                mView.showUploadFileErrorDialog(errorCode, message);
                            }
                        }
                    });
            handleCreateFileResponse(response);
        }
    }

    public void createWhiteboardFile(int w, int h, String whiteboardName) {
        if (mFileImportInteractor != null) {
            mFileImportInteractor.createWhiteboardFile(null, w, h, whiteboardName ,true, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    // The view hears of the whiteboard before it is attached, and is called even
                    // when file is null.
                    if (mView != null) {
                        mView.onWhiteboardCreatedSuccess(file);
                    }
                    if (file != null) {
                        List<BinderFile> files = Arrays.asList(file);
                        createAttachments(files, null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    public void createWebFile(@NonNull String url, String iconUrl, int w, int h, String name) {
        if (mFileImportInteractor != null) {
            mFileImportInteractor.createWebFile(null, url, iconUrl, w, h, name, true, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    if (file != null) {
                        List<BinderFile> files = Arrays.asList(file);
                        createAttachments(files, null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "createWebFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    public void copyBinderFiles(String binderId, List<BinderFile> files) {
        // Files from the same binder are attached directly. Files from another binder are first
        // copied into this binder, and the copies are attached.
        if (TextUtils.equals(binderId, mBinderObject.getObjectId())) {
            createAttachments(files, null);
        } else {
            // A short-lived interactor bound to the source binder; both callbacks clean it up, so
            // it lasts only for this copy.
            final BinderFileFolderInteractor folderInteractor = new BinderFileFolderInteractorImpl();
            BinderObject t = new BinderObject();
            t.setObjectId(binderId);
            folderInteractor.init(t, null, null);
            folderInteractor.copyFiles(files, mBinderObject.getUserBinder(), null, true, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> files) {
                    if (folderInteractor != null) {
                        folderInteractor.cleanup();
                    }
                    if (files != null) {
                        createAttachments(files, null);
                    }
                }
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "copyFiles onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (folderInteractor != null) {
                        folderInteractor.cleanup();
                    }
                }
            });

        }
    }

    public void createLocationFile(ImageProcessor.BitmapInfo bitmapInfo, String address) {
        if (mFileImportInteractor != null) {
            // Same immediate-response attachment route as createImageFile, with the address and
            // tags taken along.
            JsonResponse response = mFileImportInteractor.createLocationFile(null, bitmapInfo.path, address, bitmapInfo.outWidth, bitmapInfo.outHeight, bitmapInfo.thumbnailPath,
                bitmapInfo.tags, true, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        Log.i(logTag, "createLocationFile onCompleted()");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                    }

                });
            handleCreateFileResponse(response);
        }
    }

    public void createUrlFile(final String url, String webPicPath) {
        if (mFileImportInteractor == null) {
            Log.e(logTag, "createUrlFile mFileImportInteractor is null");
            return;
        }

        // A null or empty url logs a warning and returns before anything is sent.
        if (StringUtils.isEmpty((CharSequence) url)) {
            Log.w(logTag, "createUrlFile(), <url> must not be empty!");
            return;
        }

        JsonResponse response = mFileImportInteractor.createUrlFile(null, url, webPicPath, true, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile data) {
                Log.i(logTag, "createUrlFile onCompleted()");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "createUrlFile errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
        handleCreateFileResponse(response);
    }

    public void importAgentFiles(final XeAgent agent, final Entry entry) {
        if (agent == null || entry == null) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }

        // A new agent interactor is made for each import for the current user, and it is cleaned
        // up on success, on error and when there is no binder object.
        final Me user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final XeAgentInteractor interactor = new XeAgentInteractorImpl();
        interactor.init(user, null);
        if (mBinderObject != null) {
            // Entries are imported into this binder by its id. Success only hides progress, with
            // no attachment made here.
            interactor.importEntryTo(agent, entry, mBinderObject.getUserBinder().getBinderId(),
                new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        Log.i(logTag, "import desktop files - import files successfully!");
                        if (mView != null) {
                            mView.hideProgress();
                        }
                        if (interactor != null) {
                            interactor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMessage);
                        if (mView != null) {
                            mView.hideProgress();
                        }
                        if (mView != null) {
                            mView.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                        if (interactor != null) {
                            interactor.cleanup();
                        }
                    }

                });
        } else {
            if (mView != null) {
                mView.hideProgress();
            }
            interactor.cleanup();
        }
    }

    public void uploadFiles(BinderFolder folder, List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            Log.e(logTag, "uploadFile path is null");
            return;
        }

        // When checkFileSize returns true for the list, none of the files is uploaded.
        if (UserCapUtil.checkFileSize(paths)) return;

        if (MXFileUtil.isFilesSizeLarger(paths) && mView != null) {
            mView.showLargerFileUploadAlert();
        }

        // Each path is uploaded on its own, and each callback dismisses the large-file alert. With
        // several files, the first one to finish closes it.
        for (String path : paths) {
            uploadFile(folder, path);
        }
    }

    /**
     * Does nothing while the flow interactor is missing. The uploaded name is the last part of the
     * path.
     */
    public void uploadFile(BinderFolder folder, String path) {
        if (mFlowInteractor != null) {
            File file = new File(path);
            mFlowInteractor.uploadResourceFile(folder, path, file.getName(), new Interactor.Callback() {
                @Override
                public void onCompleted(Object data) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Turns files or book pages into references on this flow; the result arrives later through
     * onFlowAttachmentsCreated.
     */
    protected void createAttachments(List<BinderFile> resources, List<BinderPage> bookPages) {
        if (mFlowInteractor != null) {
            mFlowInteractor.createReferences(resources, bookPages, new Interactor.Callback() {
                @Override
                public void onCompleted(Object data) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "createReferences onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    public void deleteFlowAttachment(FlowReference attachment) {
        if (mFlowInteractor == null) {
            return;
        }
        showProgress();
        mFlowInteractor.deleteReference(attachment, new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                hideProgress();
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(logTag, "deleteFlowAttachment errorCode = {}, message = {}", code, msg);
                hideProgress();
            }
        });
    }

    /**
     * Called from onBinderLoadSuccess and from onBinderUpToDate when no subscription has succeeded
     * yet. Any earlier interactor is cleaned before the new one is created, so only one
     * subscription is active at a time.
     */
    private void initFlowInteractor() {

        if (mData == null) {
            return;
        }

        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }
        mFlowInteractor = new BinderFlowInteractorImpl();
        // This presenter is registered for all four callback interfaces, which feed the
        // onActivities*, onChecklist*, onFlow* and onBinderFlow* methods.
        mFlowInteractor.init(mBinderFlow, this, this, this, this);
        mFlowInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                Log.i(logTag, "initFlowInteractor: success");
                mIsFlowValid = true;
                // Unchecked cast of the flow's base object to K; a mismatched K would only fail
                // later where the value is used as a K.
                mBaseObject = (K) mBinderFlow.getBaseObject();
                // subscribe feeds
                if (mFlowInteractor != null) {
                    mFlowInteractor.subscribeActivities(new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object o) {
                            List<BinderFeed> feeds = (List<BinderFeed>) o;
                            if (mView != null) {
                                mView.setListData(feeds);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                        }
                    });
                }

                // Checklists, the activity list and onFlowDataReady are all started only after the
                // flow subscription succeeds, so the view gets no flow data before then.
                loadChecklists();
                if (mView != null) {
                    mView.onFlowDataReady(mBinderFlow);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(logTag, "initFlowInteractor: errorCode={}, message={}", code, msg);
                mIsFlowValid = false;
            }
        });

        // Called straight after subscribe, without waiting for its result; reference changes
        // arrive through the onFlowAttachments* callbacks.
        mFlowInteractor.subscribeReferences(null);
    }

    public void setBaseObject(K baseObject) {
        mBaseObject = baseObject;
    }

    public void makeTodo(String text, List<String> tags) {
        if (mFlowInteractor != null) {
            // Marks the flow as a to-do with the given text; no callback, so failures go
            // unreported.
            mFlowInteractor.makeTodo(true, text, tags, null);
        }
    }

    public void closeTodo() {
        if (mFlowInteractor != null) {
            // Removes the to-do state but keeps the flow's current name.
            mFlowInteractor.makeTodo(false, mBinderFlow.getName(), null, null);
        }
    }

    public void updateTodoName(String text, List<String> tags) {
        if (mFlowInteractor != null) {
            // update rewrites name, tags, note and mark together, so each wrapper fills the fields
            // it does not change from mBinderFlow. Here the note and mark are kept.
            mFlowInteractor.update(text, tags, mBinderFlow.getNote(), mBinderFlow.isMarked(), null);
        }
    }

    public void updateTodoDes(String des) {
        if (mFlowInteractor != null) {
            // Keeps the name and mark and passes null tags while changing only the description.
            mFlowInteractor.update(mBinderFlow.getName(), null, des, mBinderFlow.isMarked(), null);
        }

    }

    public void completeTodo(boolean isCompleted) {
        Log.i(logTag, "completeTodo: isCompleted={}", isCompleted);
        if (mFlowInteractor != null) {
            mFlowInteractor.setCompleted(isCompleted, null);
        }

    }

    public void flagTodo(boolean isFlag) {
        Log.i(logTag, "flagTodo: isFlag={}", isFlag);
        if (mFlowInteractor != null) {
            // Keeps the name and note, passes null tags, and sets only the flag.
            mFlowInteractor.update(mBinderFlow.getName(), null, mBinderFlow.getNote(), isFlag, null);
        }

    }

    public void assignTo(UserObject newAssignee) {
        Log.i(logTag, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, mBaseObject);
        if (mFlowInteractor != null) {
            mFlowInteractor.assignTo(newAssignee, null);
        }
    }

    public void setRemindMe(long timeInMillis) {
        Log.i(logTag, "setRemindMe: timeInMillis={}", timeInMillis);
        if (mFlowInteractor != null) {
            mFlowInteractor.setReminderMe(timeInMillis, null);
        }
    }

    public void sendCloseEvent() {
        ActionEvent actionEvent = new ActionEvent(194);
        BusProvider.getInstance().post(actionEvent);
    }

    /**
     * True if the user is owner or delegate either in the binder or in its team. The binder role
     * is checked first and the team role second.
     */
    public boolean isDelegateOrOwner() {
        if (mBinderObject != null) {
            if (mBinderObject.getMyselfInBinder() != null && (mBinderObject.getMyselfInBinder().isDelegate() || mBinderObject.getMyselfInBinder().isOwner())) {
                return true;
            }
            if (mBinderObject.getMyselfInTeam() != null && (mBinderObject.getMyselfInTeam().isDelegate() || mBinderObject.getMyselfInTeam().isOwner())) {
                return true;
            }
        }
        return false;
    }

    public boolean ownerHasDelegate() {
        return mOwnerHasDelegate;
    }

    public void createAudioFeed(String name) {
        if (mBinderFeedsInteractor != null) {
            // Creates the feed that the next sendVoiceMessage call will use; it does nothing
            // before initialize has built the feeds interactor.
            mAudioFeed = mBinderFeedsInteractor.createVoiceMessageFeed(name);
        }
    }

    public void resetAudioFeed() {
        mAudioFeed = null;
    }

    public void updateCommentOffline(@NonNull BinderFeed comment, String message, List<String> tags) {
        if (mBinderFeedsInteractor != null) {
            // Unlike the other send paths, origin starts as an empty string instead of null when
            // filtering changes nothing.
            String origin = "";
            Map<String, String> filterMap = BBCodeMaps.getFilterMap();
            String result = message;
            for (Map.Entry<String, String> entry : filterMap.entrySet()) {
                result = result.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            if (!result.equals(message)) {
                origin = message;
            }
            message = result;
            mBinderFeedsInteractor.updateTextMessage(comment, message, origin, tags, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {

                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(logTag, "updateCommentOffline errorCode = {}, message = {}", code, msg);
                }
            });
        }
    }

    public boolean hasAddFile() {
        // Each has* check returns true when no tags are loaded or the key is absent, and false
        // only when the value is present and not "1". For example, {"Show_Add_File":"0"} gives
        // false.
        return mFeatureSettings == null || !mFeatureSettings.containsKey("Show_Add_File") || mFeatureSettings.get("Show_Add_File").equals("1");
    }

    public boolean hasTodo() {
        return mFeatureSettings == null || !mFeatureSettings.containsKey("Show_Todo") || mFeatureSettings.get("Show_Todo").equals("1");
    }

    public boolean hasShareOption() {
        return mFeatureSettings == null || !mFeatureSettings.containsKey("Show_Share") || mFeatureSettings.get("Show_Share").equals("1");
    }

    public boolean hasCopyMoveToAnotherBinder() {
        return mFeatureSettings == null || !mFeatureSettings.containsKey("Allow_CopyMove_AnotherBinder") || mFeatureSettings.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    public boolean isPublicConversation() {
        if (mBinderObject != null) {
            // Needs the binder object's user binder; returns false while no binder object exists.
            return mBinderObject.getUserBinder().isOrgPublicBinder();
        } else {
            return false;
        }
    }
    /**
     * Default is false; subclasses may override it to report that they handled the add button.
     */
    public boolean handleAddButtonClick() {
        return false;
    }

}
