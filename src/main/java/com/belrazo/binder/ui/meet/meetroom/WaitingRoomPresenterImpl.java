/*
 * Drives the screen for joining a meeting. It checks whether a name is a personal meeting room,
 * creates the user's roster entry to enter the waiting room, and joins once the user is admitted.
 * Roster changes arrive both through the subscribeRoomUsers callback started in onViewCreate and
 * through the interactor's room-user callbacks. Both paths keep myRoster current and, on the first
 * approved status, ask the view to auto-join, guarded by autoJoined. onViewCreate registers on two
 * event buses and onViewDestroy undoes that and drops the view, so every view call checks for
 * null; initialize must run before onViewCreate for the subscription to start.
 */
package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class WaitingRoomPresenterImpl implements BinderInteractor.OnRoomUserCallback, WaitingRoomPresenter {

    private static final String TAG = WaitingRoomPresenterImpl.class.getSimpleName();
    /**
     * Replaced by createRoomUser and initialize; cleanup releases it and sets it to null.
     */
    private BinderInteractorImpl interactor;
    /**
     * Non-null only between onViewCreate and onViewDestroy; asynchronous callbacks test it before
     * each use.
     */
    WaitingRoomView view;


    /**
     * The current user's own roster entry. leaveMeetRoom needs it, and onRoomUsersUpdated ignores
     * updates while it is null.
     */
    private SessionRoster myRoster;
    /**
     * Set when the first approval triggers an auto-join and never reset here, so one presenter
     * auto-joins at most once.
     */
    private boolean autoJoined = false; //是否自动加入会议


    @Override
    public void checkJoin(String name) {
        // On success, subscribes to the room and opens the meet-room join only if it is a personal
        // room; a non-personal room leads to no view call.
        MyProfileInteractorImpl.getInstance().checkIsMeetRoom(name, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                MyProfileInteractorImpl.getInstance().subscribeMeetRoom(name, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object result) {
                        BinderObject binderObject = (BinderObject) result;
                        if (binderObject != null && view != null) {
                            if (binderObject.isPersonalRoom()) {
                                view.joinMeetRoom(name, binderObject);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // Any error from the check, whatever its code, falls back to joining by name as an
                // ordinary meeting.
                if (view != null) {
                    view.joinMeet(name);
                }
            }
        });
    }

    @Override
    public void createRoomUser(final String name, final BinderObject binderObject, final String id) {
        if (view != null) {
            view.showProgress();
        }
        // Registering this presenter lets later roster create, update and delete notifications for
        // this room reach it.
        interactor = new BinderInteractorImpl(binderObject);
        interactor.setOnRoomUserCallback(this);
        interactor.subscribeRoomUsers(new Interactor.Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> result) {
                // For example, one existing roster entry joins the meeting directly by name, while
                // an empty or null list creates this user's entry with the given id and then
                // enters the waiting room.
                if (result != null && result.size() > 0) {
                    if (WaitingRoomPresenterImpl.this.view != null) {
                        WaitingRoomPresenterImpl.this.view.joinMeet(name);
                    }
                } else {
                    interactor.createRoomUser(id, new Interactor.Callback<Void>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, message);
                            if (WaitingRoomPresenterImpl.this.view != null) {
                                WaitingRoomPresenterImpl.this.view.hideProgress();
                            }
                        }

                        @Override
                        public void onCompleted(Void result) {
                            if (WaitingRoomPresenterImpl.this.view != null) {
                                WaitingRoomPresenterImpl.this.view.enterWaitingRoom(binderObject, name);
                                WaitingRoomPresenterImpl.this.view.hideProgress();
                            }
                        }
                    });
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);
                if (WaitingRoomPresenterImpl.this.view != null) {
                    WaitingRoomPresenterImpl.this.view.hideProgress();
                }
            }
        });
    }

    @Override
    public void joinMeet(final String name, final String id) {
        if (view != null) {
            view.showProgress();
        }
        // 匿名用户直接加入会议, 不走等待间流程
        LiveMeetManager.getInst().joinSessionAsAnonymousForApp(id, name, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "onMeetJoined(), meetId={}", meetId);
                if (view != null) {
                    view.hideProgress();
                    view.joinMeetSuccess();
                }
            }

            @Override
            public void onMeetJoinFailed(int errCode, String err) {
                if (view != null) {
                    view.hideProgress();
                    Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, err);
                    // Codes 413 and 130 pass the server code and message to showJoinError; every
                    // other code shows the generic limit error.
                    if (errCode == 413 || errCode == 130) {
                        view.showJoinError(errCode, err);
                    } else {
                        view.showJoinErrorLimit();
                    }
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }
        });

    }

    @Override
    public void autoJoinMeet(String id) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().joinMeet(id, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String vanityValue) {
                if (view != null) {
                    view.hideProgress();
                    view.joinMeetSuccess();
                }
            }

            @Override
            public void onMeetJoinFailed(int errCode, String err) {
                if (view != null) {
                    view.hideProgress();
                    view.showJoinError(errCode, err);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }
        }, null);
    }


    @Override
    public void joinAudio() {

    }

    @Override
    public void checkHostExist(String name) {

    }

    @Override
    public void subscribeRoomUsers(BinderObject binderObject) {

    }

    @Override
    public void initialize(BinderObject binderObject) {
        // A null object leaves any existing interactor in place, so onViewCreate subscribes only
        // if one already exists.
        if (binderObject == null) return;
        interactor = new BinderInteractorImpl(binderObject);
        interactor.setOnRoomUserCallback(this);
    }

    @Override
    public void cleanup() {
        // Releases the interactor's subscriptions; a second call does nothing because the field is
        // cleared.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(WaitingRoomView view) {
        this.view = view;
        // Registration on both buses is what delivers the @Subscribe events below, and
        // onViewDestroy must undo it.
        BusProvider.getInstance().register(this);
        MxMeetBusProvider.register(this);
        if (interactor != null) {
            interactor.subscribeRoomUsers(new Interactor.Callback<List<SessionRoster>>() {
                @Override
                public void onCompleted(List<SessionRoster> result) {
                    Log.i(TAG, "subscribeRoomUsers==" + result);
                    if (result == null) return;
                    // Scans the current room users for this user's entry, records it, and starts
                    // an auto-join if it is already approved.
                    for (SessionRoster roster : result) {
                        if (roster.isMyself()) {
                            WaitingRoomPresenterImpl.this.myRoster = roster;
                            if (roster.getWaitingStatus() == Constants.WaitingStatus.approved && !autoJoined) {
                                if (WaitingRoomPresenterImpl.this.view != null) {
                                    WaitingRoomPresenterImpl.this.view.autoJoinMeet();
                                }
                                autoJoined = true;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Undoes both bus registrations from onViewCreate; the interactor stays until cleanup.
        BusProvider.getInstance().unregister(this);
        MxMeetBusProvider.unregister(this);
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case 1025: {
                // 如果参会者中有host, 则显示join
                SessionRoster roster = event.roster;
                // Only a roster event with id 1025 that carries a host entry lets other
                // participants join and reports success to the view.
                if (roster != null && roster.isHost()) {
                    LiveMeetManager.getInst().joinOthersAfterHostJoined();
                    if (view != null) {
                        view.joinMeetSuccess();
                    }
                }
                break;
            }
        }
    }


    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // Event id 200 tells the view to leave the meeting room; other ids are ignored.
            case 200: {
                if (view != null) {
                    view.leaveMeetingRoom();
                }
            }
            default:
                break;
        }
    }


    @Override
    public void leaveMeetRoom() {
        // Does nothing unless both the user's roster and the interactor exist; the result is only
        // logged.
        if (myRoster != null) {
            if (interactor != null) {
                interactor.leaveWaitingRoom(myRoster, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "leaveMeetRoom");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }
        }
    }

    @Override
    public void onRoomUsersCreated(List<SessionRoster> list) {
        Log.i(TAG, "onRoomUsersCreated==" + list);
        if (list == null) return;
        for (SessionRoster roster : list) {
            if (roster.isMyself()) {
                myRoster = roster;
            }
        }
    }

    @Override
    public void onRoomUsersUpdated(List<SessionRoster> list) {
        Log.i(TAG, "onRoomUsersUpdated==" + list);
        // Updates are ignored until myRoster has been set by creation or the initial subscription.
        if (list == null || myRoster == null) return;
        for (SessionRoster roster : list) {
            if (roster.isMyself()) {
                myRoster = roster;
                // Approval auto-joins once; denial calls showNotAvailable on every denied update,
                // since it has no guard; other statuses only refresh myRoster.
                if (myRoster.getWaitingStatus() == Constants.WaitingStatus.approved) {
                    if (!autoJoined) {
                        if (view != null) {
                            view.autoJoinMeet();
                        }
                        autoJoined = true;
                    }
                } else if (myRoster.getWaitingStatus() == Constants.WaitingStatus.denied) {
                    if (view != null) {
                        //离开等待间
                        view.showNotAvailable();
                    }
                }
            }
        }
    }

    @Override
    public void onRoomUsersDeleted(List<SessionRoster> list) {
        Log.i(TAG, "onRoomUsersDeleted==" + list);
        // Deleting this user's own roster clears myRoster, so later updates are ignored until the
        // user's roster is created again.
        if (list == null) return;
        for (SessionRoster roster : list) {
            if (roster.isMyself()) {
                myRoster = null;
            }
        }
    }
}
