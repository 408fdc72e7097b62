package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MeetStatusInteractor;
import com.belrazo.binder.model.interactor.MeetStatusInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

/**
 * Answers or declines a ringing meet. While it rings, the meet's status is watched, so the ring
 * stops when the meet ends before it is answered.
 */
public class MeetRingPresenterImpl implements MeetRingPresenter, MeetStatusInteractor.OnMeetStatusCallback {
    private static final String TAG = MeetRingPresenterImpl.class.getSimpleName();

    private UserBinder meet;
    private MeetRingView view;
    private MeetStatusInteractor statusInteractor;

    @Override
    public void initialize(UserBinder binder) {
        meet = binder;
        if (binder != null) {
            statusInteractor = new MeetStatusInteractorImpl();
            statusInteractor.init(binder, this);
            statusInteractor.subscribe();
        }
    }

    @Override
    public void onViewCreate(MeetRingView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (statusInteractor != null) {
            statusInteractor.unsubscribe();
            statusInteractor.cleanup();
            statusInteractor = null;
        }
    }

    @Override
    public void checkJoin(String sessionKey) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().joinMeet(sessionKey, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String key) {
                Log.i(TAG, "onMeetJoined: key={}", key);
                if (view != null) {
                    view.hideProgress();
                    view.navigateToMeet();
                    view.stopRing();
                }
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "onMeetJoinFailed: code={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorMessage);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
                if (view != null) {
                    view.hideProgress();
                    view.navigateToMeet();
                    view.stopRing();
                }
            }
        }, null);
    }

    @Override
    public void dismiss() {
        if (meet == null) {
            if (view != null) {
                view.dismiss();
            }
            return;
        }
        InteractorFactory.getInstance().makeUserMeetsInteractor().declineMeet(meet, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder result) {
                if (view != null) {
                    view.dismiss();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineMeet: code={}, message={}", errorCode, message);
                if (view != null) {
                    view.dismiss();
                }
            }
        });
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
    }

    @Override
    public void onUserNotJoin() {
    }

    @Override
    public void onMeetEnded() {
        if (view != null) {
            view.onMeetEnded();
        }
    }

    @Override
    public void onUserDeclined() {
        if (view != null) {
            view.stopRing();
        }
    }
}
