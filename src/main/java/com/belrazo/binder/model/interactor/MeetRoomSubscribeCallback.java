/*
 * Bridges the reply of a personal meet room subscribe back into MyProfileInteractorImpl.
 * onCompleted casts the result to BinderObject and passes it to notifyMeetRoomUpdated; onError
 * only logs under the interactor's tag.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.util.Log;

// Callback for re-subscribing the personal meet room; forwards the result to the
// OnMyProfileCallback listeners.
final class MeetRoomSubscribeCallback implements Interactor.Callback {

    private MyProfileInteractorImpl interactor;

    MeetRoomSubscribeCallback(MyProfileInteractorImpl interactor) {
        this.interactor = interactor;
    }

    @Override
    public void onCompleted(Object obj) {
        // The cast expects the BinderObject that subscribeMeetRoom builds from board_id on
        // success.
        BinderObject binderObject = (BinderObject) obj;
        interactor.notifyMeetRoomUpdated(binderObject);
    }

    @Override
    public void onError(int errorCode, String error) {
        Log.e(MyProfileInteractorImpl.TAG, "subscribeMeetRoom: errorCode={}, message={}", errorCode, error);
    }
}
