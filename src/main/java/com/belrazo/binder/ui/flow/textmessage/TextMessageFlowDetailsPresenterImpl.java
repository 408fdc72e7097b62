/*
 * Presenter for the text-message details screen. It keeps the comment's feed so that feed update
 * and delete events can be matched to it by id and passed on to the view. It runs bot actions: a
 * web-app token request whose resulting URL the view opens, and a postback task. It deletes the
 * comment and, when an Otto ActionEvent with id 179 arrives, forwards copied text to another
 * binder. Progress is shown before each of these remote calls.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.chat.BotPostBackTask;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TextMessageFlowDetailsPresenterImpl extends AbsFlowDetailsPresenter<TextMessageFlowDetailsView, BinderComment> {
    static final String TAG = "TextMessageFlowDetailsPresenterImpl";

    /**
     * Used only as the id to match in onBinderFeedsUpdated and onBinderFeedsDeleted. cleanup sets
     * it to null, after which those events are ignored.
     */
    private BinderFeed feed;

    protected void setFeed(BinderFeed feed) {
        this.feed = feed;
    }

    @Override
    public void onBinderLoadSuccess(boolean fromCache) {
        super.onBinderLoadSuccess(fromCache);
    }

    public void subscribeFeeds() {
        // The inherited interactor may be null, in which case only a warning is logged and no
        // events will arrive.
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.subscribeAllFeeds(null);
        } else {
            Log.w(TAG, "subscribeFeeds: no base object!");
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        feed = null;
    }

    public void createWebAppToken(BinderFeed feed) {
        showProgress();
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.createWebAppToken(feed, new Interactor.Callback() {

                @Override
                public void onCompleted(Object result) {
                    // The result is taken to be the URL string that the view navigates to. On
                    // error, progress is hidden and nothing else happens.
                    String url = (String) result;
                    hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(url);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                }
            });
        }
    }

    public void botPostBack(BinderFeed feed, String buttonId, String url, String buttonLabel, String domainUrl) {
        showProgress();
        // The task receives the view directly; this method does not hide the progress it shows.
        new BotPostBackTask(feed, buttonId, url, buttonLabel, domainUrl, mView).execute();
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        if (feeds == null || feed == null) {
            return;
        }
        for (BinderFeed f : feeds) {
            // Ids are compared with the null-safe TextUtils.equals. For example, an update list
            // [a, b] with the held feed b notifies once; a list holding b twice would notify
            // twice.
            if (TextUtils.equals(f.getId(), feed.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
            }
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        if (feeds == null || feed == null) {
            return;
        }
        for (BinderFeed f : feeds) {
            if (TextUtils.equals(f.getId(), feed.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectDelete();
                }
            }
        }
    }

    @Override
    public void onBinderTooManyFeeds() {
        Log.d(TAG, "onBinderTooManyFeeds()");
    }

    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        // Id 179 is the Copy to action from the fragment's context menu. The event's source is the
        // chosen UserBinder, and its tag is the Bundle carrying "data".
        if (event.getId() == 179) {
            UserBinder binder = (UserBinder) event.getSource();
            String data = null;
            Bundle bundle = (Bundle) event.getTag();
            if (bundle != null) {
                data = bundle.getString("data");
            }
            // A missing or empty text means nothing is forwarded and no progress is shown.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            Log.d(TAG, "chat copy \"{}\" to binder {}:", data, binder.getName());
            String binderId = binder.getBinderId();
            // A BinderObject carrying only the target binder's id serves as the base object for a
            // new feeds interactor aimed at that binder.
            BinderObject baseObject = new BinderObject();
            baseObject.setObjectId(binderId);

            BinderInteractor binderInteractor = new BinderInteractorImpl();
            binderInteractor.init(null);
            // The load is given no callback, and this interactor is cleaned up right after the
            // forward call is made.
            binderInteractor.load(binder.getBinderId(), null);

            BinderFeedsInteractor interactor = new BinderFeedsInteractorImpl();
            interactor.init(baseObject, null);

            showProgress();
            // Progress is hidden on both completion and error; an error is also logged.
            interactor.forwardTextMessage(data, null, new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode,
                            message);
                    hideProgress();
                }
            });
            binderInteractor.cleanup();
        }
    }

    public void deleteComment() {
        // Without a base object there is no comment to delete. Otherwise the outcome is only
        // logged.
        if (mBaseObject == null) return;

        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.deleteComment(mBaseObject, new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    Log.i(TAG, "deleteComment: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }
}
