/*
 * Drives a pager that lists the pages of a live session and follows the page currently being
 * shared. initialize takes the binder, folder and page from the value object, registers for file
 * and page events on the session's LiveSessionInteractor, and subscribes to LiveSessionEvents so
 * that a sharing switch moves the view to the newly shared page. onViewCreate then stores the view
 * and calls reload, which fills the list from getAllPages and jumps to mOpenedPage. cleanup
 * unregisters from both event sources.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.ui.pager.CorePagerPresenterImpl;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.util.Log;

import java.util.List;

public class MeetPagerPresenterImpl extends CorePagerPresenterImpl implements LiveSessionInteractor.OnFilePageEventListener {

    static final String TAG = MeetPagerPresenterImpl.class.getSimpleName();

    private LiveSessionInteractor liveSessionInteractor;
    private LiveSessionEvents     liveSessionEvents;

    @Override
    public void initialize(CorePagerVO value) {
        Log.d(TAG, "MeetPagerPresenterImpl->initialize" + " value=" + value + " " + TAG);
        mBinder = value.getBinder();
        // A missing binder or object id is only logged; initialization carries on.
        if (mBinder == null || mBinder.getObjectId() == null) {
            Log.e(TAG, "MeetPagerPresenterImpl->initialize" + " binderId is null!");
        }

        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();

        // Without a session provider liveSessionInteractor stays null, so reload never calls back
        // and sharing switches are ignored.
        if(null != MxSessionManager.getInstance().getSessionProvider()) {
            liveSessionInteractor = MxSessionManager.getInstance().getSessionProvider().getLiveSessionInteractor();
            // Removing first keeps a repeated initialize from registering this presenter twice.
            liveSessionInteractor.removeOnFilePageEventListener(this);
            liveSessionInteractor.addOnFilePageEventListener(this);
            // The page being shared replaces the page from value, so the pager opens on what the
            // session shows.
            mOpenedPage = liveSessionInteractor.getSharingPage();
        }

        // Built once per presenter; cleanup sets it back to null so that a later initialize
        // subscribes again.
        if(null == liveSessionEvents) {
            liveSessionEvents = new LiveSessionEvents(SdkFactory.getBinderSdk(), mBinder.getObjectId());
            liveSessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.d(TAG, "onPageSharingSwitched " + TAG);
                    if(null == liveSessionInteractor) {
                        return;
                    }
                    // The shared page is read again from the interactor, and the jump is skipped
                    // when the view is not yet created or no page is shared.
                    mOpenedPage = liveSessionInteractor.getSharingPage();
                    if(null != mView && null != mOpenedPage) {
                        mView.jumpTo(mOpenedPage);
                    }
                }

                @Override
                public void onPageSharingStopped() {
                }

                @Override
                public void onLaserPointerMoved(String jid, long pageId, long timestamp) {

                }

                @Override
                public void onLaserPointerCleared(String jid) {

                }

                @Override
                public void onVideoStatusUpdate(String jid, int status, long timestamp) {

                }
            });
            liveSessionEvents.subscribeEvents();
        }
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        super.cleanup();
        // Both event sources are released after the parent cleanup; liveSessionInteractor keeps
        // its reference.
        if (liveSessionInteractor != null) {
            liveSessionInteractor.removeOnFilePageEventListener(this);
        }

        if(liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }
    }

    @Override
    public void onViewCreate(CorePagerView view) {
        Log.d(TAG, "onViewCreate");
        mView = view;
        // If no interactor is set, reload returns without calling back, so no items are set on the
        // view.
        mView.showProgress();
        reload();
    }

    @Override
    public void reload(final Interactor.Callback<List<EntityBase>> callback) {
        Log.d(TAG, "reload");
        if(null != liveSessionInteractor) {
            // The callback runs synchronously with the interactor's full page list; onError is
            // never called from here.
            callback.onCompleted(liveSessionInteractor.getAllPages());
        }
    }

    @Override
    public void onFileCreated(BinderFile file) {
        Log.d(TAG, "onFileCreated");
    }

    @Override
    public void onFileDeleted(BinderFile file) {
        Log.d(TAG, "onFileDeleted");
    }

    @Override
    public void onPageCreated(final List<BinderPage> pages) {
        // pages must not be null, since its size is logged.
        Log.d(TAG, "onPageCreated"  + " page=" + pages.size());
        if (mView != null) {
            // The view is told that items were created, but the page list itself is not passed on.
            mView.notifyItemsCreated(null);
        }
    }

    @Override
    public void onPageDeleted(final List<BinderPage> pages) {
        Log.d(TAG, "onPageDeleted" + " page=" + pages.size());
        if (mView != null) {
            mView.notifyItemsDeleted(null);
        }
    }

    @Override
    public void onFileConvertFailed(BinderFile file) {
    }

    @Override
    public void disableAutoReload() {
    }

    public void reload() {
        // Captured so the anonymous callback reaches this presenter's view and opened page.
        final MeetPagerPresenterImpl presenter = MeetPagerPresenterImpl.this;
        reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> entityBases) {
                // The list is set before the jump so the target page is among the items; mView
                // must already be set, which onViewCreate does before calling reload.
                presenter.mView.setListItems(entityBases);
                Log.d(TAG, "reload" + "() mOpenedPage=" + presenter.mOpenedPage);
                presenter.mView.jumpTo(presenter.mOpenedPage);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }
}
