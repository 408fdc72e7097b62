/*
 * Connects the position-comment screen to a PageProfileInteractor for the page the base comment
 * belongs to. onViewCreate builds the interactor only when the comment has a page and none exists
 * yet. It subscribes to position comments and turns position-comment updates into a header
 * refresh, and page deletion into closing the view. Every create, update and delete method does
 * nothing when the interactor is null, which is the case before onViewCreate, when the comment has
 * no page, and after onViewDestroy. onViewDestroy cleans up and clears the interactor, so a later
 * onViewCreate builds a fresh one.
 */
package com.belrazo.binder.ui.flow.position;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;

import java.util.List;

public class PositionFlowDetailsPresenterImpl extends
        AbsFlowDetailsPresenter<PositionFlowDetailsView, BinderPositionComment> {

    private static final String TAG = PositionFlowDetailsPresenterImpl.class.getSimpleName();

    /**
     * Owned by this presenter from onViewCreate until onViewDestroy. It is null outside that span.
     */
    private PageProfileInteractor interactor;

    @Override
    public void onViewCreate(PositionFlowDetailsView view) {
        super.onViewCreate(view);

        mView = view;
        // mBaseObject must already be set here, because it is dereferenced without a check. A null
        // page leaves the interactor unbuilt.
        BinderPage binderPage = mBaseObject.getPage();
        // The null check stops a repeated onViewCreate from initializing and subscribing a second
        // time.
        if (interactor == null && binderPage != null) {
            interactor = new PageProfileInteractorImpl();
            interactor.init(binderPage, new PageProfileInteractor.OnBinderPageCallback() {
                @Override
                public void onPageUpdated() {
                    // no op currently
                }

                @Override
                public void onPageDeleted() {
                    // When the page itself is deleted, the comment shown on it is closed as well.
                    if (mView != null)
                        mView.onClose();
                }

                @Override
                public void onPageCommentsCreated(List<BinderComment> comments) {
                    // no op currently
                }

                @Override
                public void onPositionCommentsCreated(List<BinderPositionComment> comments) {
                    // no op currently
                }

                @Override
                public void onPageCommentsUpdated(List<BinderComment> comments) {
                    // no op currently
                }

                @Override
                public void onPositionCommentsUpdated(List<BinderPositionComment> comments) {
                    // Only position-comment updates refresh the screen; the other change callbacks
                    // are ignored.
                    if (mView != null) {
                        mView.notifyBaseObjectUpdate();
                    }
                }

                @Override
                public void onPageCommentsDeleted(List<BinderComment> comments) {
                    // no op currently
                }

                @Override
                public void onPositionCommentsDeleted(List<BinderPositionComment> comments) {
                    // no op currently
                }

                @Override
                public void onPageActivitiesDeleted(List<BinderFeed> activities) {
                    // no op currently
                }

                @Override
                public void onPageActivitiesCreated(List<BinderFeed> activities) {
                    // no op currently
                }

                @Override
                public void onPageActivitiesUpdated(List<BinderFeed> feeds) {
                    // no op currently
                }

                @Override
                public void onPageVectorUpdated() {
                    // no op currently
                }

                @Override
                public void onPageElementsCreated(List<BinderPageElement> elements) {

                }

                @Override
                public void onPageElementsUpdated(List<BinderPageElement> elements) {

                }

                @Override
                public void onPageElementsDeleted(List<BinderPageElement> elements) {

                }
            });
            // Subscription follows init, since the callbacks above are registered there.
            interactor.subscribePositionComments(null);
        }
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        if (interactor != null) {
            // Cleanup runs before the reference is dropped, so the old subscription stops before a
            // new one can be made.
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void sendTextMessage(String msg, List<String> atIDs) {
        if (interactor != null) {
            // The outcome is only logged; nothing in the view is refreshed from here.
            interactor.createComment(msg, atIDs, null, 0, mBaseObject, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    public void updatePositionComment(String text) {
        if (mBaseObject == null) {
            Log.w(TAG, "updatePositionComment: no base object!");
            return;
        }
        if (interactor != null) {
            interactor.updateComment(mBaseObject, text, null, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    // On success the view refreshes its items with a null argument; failures are
                    // only logged.
                    if (mView != null)
                        mView.notifyItemsUpdated(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateComment - onError() called with: errorCode = {}, "
                            + "message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    public void deletePositionComment() {
        if (mBaseObject == null) {
            Log.w(TAG, "deletePositionComment: no base object!");
            return;
        }
        if (interactor != null) {
            interactor.deleteComment(mBaseObject, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    // Once the position comment is gone, the screen about it is closed.
                    if (mView != null)
                        mView.onClose();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    protected void deletePageComment(BinderFeed feed) {
        // A null feed, or a feed without a page comment, is ignored without any log.
        if (feed == null) {
            return;
        }
        BinderComment comment = feed.getPageComment();
        if (comment == null) {
            return;
        }
        if (interactor != null) {
            interactor.deleteComment(comment, new Interactor.Callback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, errorMessage);
                }

                @Override
                public void onCompleted(Object response) {
                    Log.i(TAG, "PAGE deleteComment(), completed.");
                }
            });
        }
    }

    public void updatePageComment(BinderFeed feed, String text, List<String> atIDs) {
        if (feed == null) {
            return;
        }
        BinderComment comment = feed.getPageComment();
        if (comment == null) {
            return;
        }
        if (interactor != null) {
            // atIDs are the mention ids the fragment pulled from the edited text.
            interactor.updateComment(comment, text, atIDs, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    Log.i(TAG, "PAGE updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }
}
