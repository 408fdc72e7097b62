package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;

public interface CallModel {

    /** What a new call starts with. */
    class CallConfig {
        public UserBinder originalBinder;
        public boolean isAudioOn = true;
        public boolean isVideoOn;
        public boolean isRecordOn;
    }

    void startCall(UserBinder binder, User user, String meetName, CallConfig callConfig, ApiCallback<CallSession> callback);

    void joinCall(Meet meet, ApiCallback<CallSession> callback);

    void rejectCall(Meet meet, ApiCallback<Void> callback);

    void cancelCall(int callbackHash);
}
