package com.belrazo.binder.ui.pager;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for the binder, flow and page interactors it creates, so their
 * change events reach the view through this one object.
 */
public class CorePagerPresenterImpl
        implements BinderFileFolderInteractor.OnBinderFilePageCallback, BinderFlowInteractor.OnBinderFlowCallback,
        BinderFlowInteractor.OnFlowActivityCallback, BinderInteractor.OnBinderCallback, CorePagerPresenter {
    private static final String TAG = CorePagerPresenterImpl.class.getSimpleName();
    /**
     * Set by onViewCreate and cleared by onViewDestroy; every view call checks it for null because
     * interactor results can arrive after the view is gone.
     */
    protected CorePagerView mView;
    /**
     * Must be non-null by onViewCreate, which reads its object id without a null check.
     */
    protected BinderObject mBinder = null;
    protected BinderFolder mOpenedFolder = null;
    protected BinderInteractor mBinderInteractor;
    protected PageViewInteractor mInteractor;
    /**
     * May hold either a file or a page; resolveFirstPage swaps a file for its first page when it
     * has one.
     */
    protected EntityBase mOpenedPage;
    private BinderFlowInteractor flowInteractor;
    private BinderFlow flow;
    private BinderTodo todo;
    /**
     * Starts true and only disableAutoReload changes it, to false; after that, reload,
     * onBinderLoadSuccess and any pending reload result all return without effect.
     */
    private boolean autoReload = true;

    private BinderFileFolderInteractor fileFolderInteractor;
    private TodoProfileInteractor todoProfileInteractor;

    @Override
    public void initialize(CorePagerVO value) {
        Log.w(TAG, "initialize value=" + value);
        mBinder = value.getBinder();
        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();
        // Only touches mOpenedPage, so from here on an opened file that has pages is tracked by
        // its first page.
        resolveFirstPage();
        flow = value.getFlow();
        todo = value.getTodo();
        mBinderInteractor = new BinderInteractorImpl();
        // Registers this presenter for binder callbacks; the load itself is not started until
        // onViewCreate.
        mBinderInteractor.init(this);
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // Used later, in onBinderLoadSuccess, to subscribe to sub-folders.
        fileFolderInteractor.init(mBinder, null, null);
    }

    /**
     * Leaves mOpenedPage unchanged when it is not a file or the file has no first page; it is
     * called again after each reload result, where it does nothing once mOpenedPage is already a
     * page.
     */
    private void resolveFirstPage() {
        if (mOpenedPage instanceof BinderFile) {
            BinderPage firstPage = ((BinderFile) mOpenedPage).getFirstPage();
            if (firstPage != null) {
                mOpenedPage = firstPage;
            }
        }
    }

    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        // Each interactor is cleaned up and nulled, so a second cleanup call does nothing, and the
        // flow subscription result, which checks flowInteractor, stops there.
        if (mInteractor != null) {
            mInteractor.cleanup();
            mInteractor = null;
        }
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
            todoProfileInteractor = null;
        }
    }

    @Override
    public void onViewCreate(CorePagerView view) {
        mView = view;
        mView.showProgress();
        // With an empty or null object id no load is started, and the rest of the flow, including
        // hiding the progress indicator, depends on that load's callback.
        if (!TextUtils.isEmpty(mBinder.getObjectId())) {
            mBinderInteractor.load(mBinder.getObjectId(), null);
        }
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void reload(final Interactor.Callback<List<EntityBase>> callback) {
        Log.i(TAG, "reload: mReload={}, mFlow={}", autoReload, flow);
        // Returning here means the callback is never invoked, neither completed nor errored.
        if (!autoReload) {
            return;
        }
        if (flow != null) {
            Log.i(TAG, "reload: show flow attachments");
            if (flowInteractor == null) {
                flowInteractor = new BinderFlowInteractorImpl();
            }
            // init runs on every reload, even when the interactor is reused, with this presenter
            // as both the flow and the activity callback.
            flowInteractor.init(flow, this, this, null, null);

            // Activities are subscribed only after the flow subscription completes; an error at
            // either step goes to the caller's callback.
            flowInteractor.subscribe(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // Stops here if cleanup nulled the interactor while the subscription was
                    // pending.
                    if (flowInteractor != null) {
                        flowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                            @Override
                            public void onCompleted(List<BinderFeed> result) {
                                // Pages are appended in feed order, and each matching attachment
                                // contributes only its first file.
                                List<EntityBase> pages = new ArrayList<>();
                                if (result != null) {
                                    for (BinderFeed binderFeed : result) {
                                        int type = binderFeed.getType();
                                        // 606: todo attachment feed; 640-647 and 720-726: flow attachment feeds
                                        if (type == 606) {
                                            // get all pages from the first file of the todo attachment
                                            if (!binderFeed.isTodoAttachmentDeleted()) {
                                                BinderReference reference = binderFeed.getTodoReference();
                                                List<EntityBase> items = new ArrayList<>();
                                                // For example, a reference whose first file has
                                                // three pages adds those three pages, a file with no
                                                // pages is added itself as one entry, and a deleted
                                                // reference or an empty file list adds nothing.
                                                if (reference != null && !reference.isDeleted()) {
                                                    List<EntityBase> files = reference.getFiles();
                                                    if (files != null && !files.isEmpty()) {
                                                        EntityBase file = files.get(0);
                                                        if (file instanceof BinderFile) {
                                                            List<BinderPage> binderPages = ((BinderFile) file).getPages();
                                                            if (binderPages != null && !binderPages.isEmpty()) {
                                                                items.addAll(binderPages);
                                                            } else {
                                                                // if no pages within the file, add the file as it was a page
                                                                items.add(file);
                                                            }
                                                        } else if (file instanceof BinderPage) {
                                                            items.add(file);
                                                        }
                                                    }
                                                }
                                                pages.addAll(items);
                                            }
                                        } else if ((type >= 640 && type <= 647) || (type >= 720 && type <= 726)) {
                                            // get all pages from the first file of the flow attachment
                                            if (!binderFeed.isFlowAttachmentDeleted()) {
                                                FlowReference reference = binderFeed.getFlowReference();
                                                List<EntityBase> items = new ArrayList<>();
                                                if (reference != null && !reference.isDeleted()) {
                                                    List<EntityBase> files = reference.getFiles();
                                                    if (files != null && !files.isEmpty()) {
                                                        EntityBase file = files.get(0);
                                                        if (file instanceof BinderFile) {
                                                            List<BinderPage> binderPages = ((BinderFile) file).getPages();
                                                            if (binderPages != null && !binderPages.isEmpty()) {
                                                                items.addAll(binderPages);
                                                            } else {
                                                                // if no pages within the file, add the file as it was a page
                                                                items.add(file);
                                                            }
                                                        } else if (file instanceof BinderPage) {
                                                            items.add(file);
                                                        }
                                                    }
                                                }
                                                pages.addAll(items);
                                            }
                                        }
                                    }
                                }

                                // The callback gets an empty list when result is null or no feed
                                // matches the attachment types.
                                if (callback != null) {
                                    callback.onCompleted(pages);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (callback != null) {
                                    callback.onError(errorCode, message);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        } else if (todo != null) {
            Log.i(TAG, "reload: show todo attachments");
            if (todoProfileInteractor == null) {
                todoProfileInteractor = new TodoProfileInteractorImpl();
            }
            todoProfileInteractor.init(todo, new TodoProfileInteractor.OnTodoProfileCallback() {
                @Override
                public void onTodoReminderUpdated() {
                }

                @Override
                public void onTodoUpdated() {
                }

                @Override
                public void onTodoDeleted() {
                }

                @Override
                public void onActivitiesCreated(List<BinderFeed> items) {
                }

                @Override
                public void onActivitiesDeleted(List<BinderFeed> items) {
                    CorePagerPresenterImpl.this.onActivitiesDeleted(items);
                }

                @Override
                public void onActivitiesUpdated(List<BinderFeed> items) {
                }

                @Override
                public void onCommentsCreated(List<BinderComment> items) {
                }

                @Override
                public void onCommentsDeleted(List<BinderComment> items) {
                }

                @Override
                public void onCommentsUpdated(List<BinderComment> items) {
                }

                @Override
                public void onAttachmentsCreated(List<BinderReference> items) {
                }

                @Override
                public void onAttachmentsDeleted(List<BinderReference> items) {
                }

                @Override
                public void onAttachmentsUpdated(List<BinderReference> items) {
                }
            });
            // No result callback is passed, so the outcome of the activity subscription is not
            // reported to the caller.
            todoProfileInteractor.subscribeActivities(null);
            todoProfileInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> result) {
                    List<EntityBase> pages = new ArrayList<>();
                    if (result != null) {
                        for (BinderReference reference : result) {
                            // References whose original file is deleted are skipped entirely and
                            // add nothing to the list.
                            if (reference.isOriginalFileDeleted()) {
                                continue;
                            }
                            List<EntityBase> items = new ArrayList<>();
                            // Same first-file flattening as the feed cases: its pages, or the file
                            // itself when it has none.
                            if (reference != null && !reference.isDeleted()) {
                                List<EntityBase> files = reference.getFiles();
                                if (files != null && !files.isEmpty()) {
                                    EntityBase file = files.get(0);
                                    if (file instanceof BinderFile) {
                                        List<BinderPage> binderPages = ((BinderFile) file).getPages();
                                        if (binderPages != null && !binderPages.isEmpty()) {
                                            items.addAll(binderPages);
                                        } else {
                                            // if no pages within the file, add the file as it was a page
                                            items.add(file);
                                        }
                                    } else if (file instanceof BinderPage) {
                                        items.add(file);
                                    }
                                }
                            }
                            pages.addAll(items);
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(pages);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        } else if (mOpenedPage != null) {
            Log.i(TAG, "reload: show normal pages");
            // Created and initialised once and then reused; later reloads only subscribe again.
            if (mInteractor == null) {
                mInteractor = new PageViewInteractorImpl();
                mInteractor.init(mBinder, this);
            }
            // The caller's callback is passed straight through with no flattening here; the opened
            // file is expanded in onBinderLoadSuccess.
            mInteractor.subscribePages(mOpenedFolder, callback);
        } else {
            Log.w(TAG, "reload: no opened page!");
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean isCache) {
        if (!autoReload) {
            return;
        }
        // Sub-folder results are only logged and not otherwise used here.
        fileFolderInteractor.subscribeSubFolders(null, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> result) {
                Log.e(TAG, "subscribeSubFolders: completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders: errorCode={}, message={}", errorCode, message);
            }
        });

        // Every successful binder load starts a full reload, whether or not isCache is set.
        reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> response) {
                // Checked again because disableAutoReload may have been called while the reload
                // was pending.
                if (!autoReload) {
                    return;
                }
                Log.i(TAG, "reload - onCompleted called with: response = {}", response);
                // replace the opened page's file entry with all of its pages
                if (mOpenedPage != null && mOpenedPage instanceof BinderPage) {
                    BinderFile file = ((BinderPage) mOpenedPage).getFile();
                    if (file != null) {
                        List<BinderPage> pages = file.getPages();
                        if (pages != null && !pages.isEmpty()) {
                            // index follows the position of entity in the for-each so the matching
                            // entry can be replaced in place; only the first matching file is
                            // expanded.
                            int index = 0;
                            for (EntityBase entity : response) {
                                if (entity instanceof BinderFile) {
                                    if (TextUtils.equals(file.getId(), entity.getId())) {
                                        response.addAll(index + 1, pages);
                                        response.remove(index);
                                        // The loop must end right after the list is changed,
                                        // because going on with the for-each over a modified list
                                        // throws ConcurrentModificationException.
                                        break;
                                    }
                                }
                                index++;
                            }
                        }
                    }
                } else if (mOpenedPage != null && mOpenedPage instanceof BinderFile) {
                    // replace the opened file entry with all of its pages
                    List<BinderPage> pages = ((BinderFile) mOpenedPage).getPages();
                    if (pages != null && !pages.isEmpty()) {
                        int index = 0;
                        for (EntityBase entity : response) {
                            if (entity instanceof BinderFile) {
                                if (TextUtils.equals(((BinderFile) mOpenedPage).getId(), entity.getId())) {
                                    response.addAll(index + 1, pages);
                                    response.remove(index);
                                    break;
                                }
                            }
                            index++;
                        }
                    }
                }

                // The list and the jump are dropped if the view was destroyed while the reload
                // ran.
                if (mView != null) {
                    mView.hideProgress();
                    mView.setListItems(response);

                    // Runs after the list is set, so an opened file becomes its first page before
                    // jumpTo; for an opened page it changes nothing.
                    resolveFirstPage();
                    // jump to the opened page
                    if (mOpenedPage != null) {
                        mView.jumpTo(mOpenedPage);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "reload - onError called with: errorCode = {}, message = {}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long lastTypingTime) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderFlowUpdated() {

    }

    @Override
    public void onBinderFlowDeleted() {

    }

    /**
     * File and page events are passed to the view unchanged and are dropped when no view is
     * attached.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> items) {
        if (mView != null) {
            mView.notifyItemsCreated(items);
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> items) {
        if (mView != null) {
            mView.notifyItemsDeleted(items);
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> items) {
        if (mView != null) {
            mView.notifyItemsUpdated(items);
        }
    }

    /**
     * The changed folder is not passed on; the view is only told that the order changed.
     */
    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        if (mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> items) {
        if (mView != null) {
            mView.notifyItemsCreated(items);
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {
        if (mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> items) {
        if (mView != null) {
            mView.notifyItemsDeleted(items);
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> items) {
        if (mView != null) {
            mView.notifyItemsUpdated(items);
        }
    }

    /**
     * Only the feed types that reload collects signal the view, and with a null list, so the view
     * learns that something was created but not which items.
     */
    @Override
    public void onActivitiesCreated(List<BinderFeed> items) {
        if (items != null && !items.isEmpty()) {
            for (BinderFeed binderFeed : items) {
                int type = binderFeed.getType();
                if (type == 606) {
                    if (mView != null) {
                        if (!binderFeed.isTodoAttachmentDeleted()) {
                            mView.notifyItemsCreated(null);
                        }
                    }
                } else if ((type >= 640 && type <= 647) || (type >= 720 && type <= 726)) {
                    if (mView != null) {
                        if (!binderFeed.isFlowAttachmentDeleted()) {
                            mView.notifyItemsCreated(null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> items) {
        if (items != null && !items.isEmpty()) {
            for (BinderFeed binderFeed : items) {
                int type = binderFeed.getType();
                if (type == 606) {
                    if (mView != null) {
                        // A feed counts as a deletion when its attachment is marked deleted or its
                        // original file is deleted.
                        if (binderFeed.isTodoAttachmentDeleted() || isFeedReferenceDeleted(binderFeed)) {
                            mView.notifyItemsDeleted(null);
                        }
                    }
                } else if ((type >= 640 && type <= 647) || (type >= 720 && type <= 726)) {
                    if (mView != null) {
                        if (binderFeed.isFlowAttachmentDeleted() || isFeedReferenceDeleted(binderFeed)) {
                            mView.notifyItemsDeleted(null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> items) {

    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> list) {

    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> list) {

    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> list) {

    }

    @Override
    public void onFlowTodoUpdated() {

    }

    /**
     * Nothing in this class sets autoReload back to true.
     */
    @Override
    public void disableAutoReload() {
        autoReload = false;
    }

    private static boolean isFeedReferenceDeleted(BinderFeed feed) {
        BinderReference reference = feed.getTodoReference();
        if (reference != null) {
            return reference.isOriginalFileDeleted();
        }
        FlowReference flowReference = feed.getFlowReference();
        if (flowReference != null) {
            return flowReference.isOriginalFileDeleted();
        }
        return false;
    }
}
