/*
 * Dispatches events from the SUBSCRIBE_USER subscription opened in
 * MyProfileInteractorImpl.subscribe. onResponse walks the event list in order and matches each
 * name. For each match it notifies OnMyProfileCallback listeners under the interactor's lock,
 * updates dataUpgradeStatus, completes pending org callbacks or renews the personal meet room
 * subscription. onExecute does nothing.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.List;

final class UserSubscribeListener implements MxBinderSdk.OnSubscribeListener {

    private MyProfileInteractorImpl interactor;

    UserSubscribeListener(MyProfileInteractorImpl interactor) {
        this.interactor = interactor;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (response == null) {
            Log.w(MyProfileInteractorImpl.TAG, "handleUserUpdated(), no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            JsonResponseData responseData = response.getDatas();

            if (responseData != null) {
                // One response may carry several events, and they are handled in list order.
                List<JsonResponseData> datas = responseData.datasWithKey("event");
                if (datas != null) {
                    for (JsonResponseData data : datas) {
                        // Event names that match none of the branches below are ignored.
                        String event = data.stringValueWithKey("name");

                        if ("EMAIL_VERIFY_CHANGED".equals(event)) {
                            boolean isVerify = data.boolValueWithKey("is_verified");
                            // An EMAIL_VERIFY_CHANGED event with is_verified false notifies no
                            // one.
                            if (isVerify) {
                                synchronized (interactor) {
                                    for (MyProfileInteractor.OnMyProfileCallback callback : interactor.myProfileCallbacks) {
                                        callback.onEmailVerified();
                                    }
                                }
                            }
                        } else if ("USER_LOCAL_UPDATED".equals(event)) {
                            synchronized (interactor) {
                                for (MyProfileInteractor.OnMyProfileCallback callback : interactor.myProfileCallbacks) {
                                    callback.onProfileUpdated();
                                }
                            }
                        } else if ("SUBCRIBE_ORG_CHANGED".equals(event)) {
                            // Listeners hear onUserOrgUpdated only when is_successed is true, but
                            // the pending org callbacks below complete either way.
                            if (data.boolValueWithKey("is_successed")) {
                                synchronized (interactor) {
                                    for (MyProfileInteractor.OnMyProfileCallback callback : interactor.myProfileCallbacks) {
                                        callback.onUserOrgUpdated();
                                    }
                                }
                            }

                            // Invoke all the pending callbacks;
                            if (interactor.orgCallbacks.size() > 0) {
                                // Every pending callback is completed with onCompleted, never
                                // onError, and outside the interactor's lock. For example, a
                                // createOrg call and an acceptOrgInvitation call that were both
                                // deferred finish on the same event, after which the list is
                                // emptied.
                                for (Interactor.Callback<Void> cb : interactor.orgCallbacks) {
                                    if (cb != null) {
                                        cb.onCompleted(null);
                                    }
                                }

                                interactor.orgCallbacks.clear();
                            }
                        } else if ("USER_PERSONAL_MEET_ROOM_UPDATED".equals(event)) {
                            // The room's session key is read fresh from the personal_room property
                            // each time this event arrives.
                            UserBinder personalRoom = interactor.getPersonalRoom();
                            if (personalRoom != null) {
                                // Unsubscribing first removes the stored request id, so the
                                // subscribe below mints a new one. MeetRoomSubscribeCallback then
                                // forwards the resulting board to notifyMeetRoomUpdated.
                                interactor.unsubscribeMeetRoom(personalRoom.getSessionKey());
                                interactor.subscribeMeetRoom(personalRoom.getSessionKey(), new MeetRoomSubscribeCallback(interactor));
                            }
                        } else if ("USER_UPGRADING".equals(event)) {
                            // The status is stored before the listeners run, so a listener calling
                            // getDataUpgradeStatus sees UPGRADING.
                            interactor.dataUpgradeStatus = MyProfileInteractor.DataUpgradeStatus.UPGRADING;
                            synchronized (interactor) {
                                for (MyProfileInteractor.OnMyProfileCallback callback : interactor.myProfileCallbacks) {
                                    callback.onUserUpgrading();
                                }
                            }
                        } else if ("USER_UPGRADE_COMPLETE".equals(event)) {
                            // Stored before notifying, as in the UPGRADING case.
                            interactor.dataUpgradeStatus = MyProfileInteractor.DataUpgradeStatus.UPGRADE_COMPLETED;
                            synchronized (interactor) {
                                for (MyProfileInteractor.OnMyProfileCallback callback : interactor.myProfileCallbacks) {
                                    callback.onUserUpgradeCompleted();
                                }
                            }
                        } else if ("ORG_UPTODATE".equals(event)) {
                            Log.d(MyProfileInteractorImpl.TAG, "203.0.113.22");
                            synchronized (interactor) {
                                for (MyProfileInteractor.OnMyProfileCallback callback : interactor.myProfileCallbacks) {
                                    callback.onOrgUpToDate();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onExecute(JsonResponse resp, String requestId) {
    }

}
