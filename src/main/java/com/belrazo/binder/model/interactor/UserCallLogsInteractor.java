package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import java.util.List;

public interface UserCallLogsInteractor extends Interactor {

    void init(UserObject user, OnUserCallLogCallback callback);

    void subscribeCallLogs(Callback<List<UserCallLog>> callback);

    void retrieveCallLogs(Callback<List<UserCallLog>> callback);

    void createCallLog(CallLogParam param, Callback<UserCallLog> callback);

    void updateCallLog(UserCallLog callLog, int callStatus, Callback<Void> callback);

    void updateCallLog(UserCallLog callLog, int callStatus, String sessionKey, String meetBinderId, Callback<Void> callback);

    void deleteCallLog(UserCallLog callLog, Callback<Void> callback);

    void clearLogs();

    void cleanup();

    class CallLogParam {
        public int callType;
        public int callStatus;
        public int clientType;
        public String meetBinderId;
        public String meetId;
        public String peerUserId;
        public int peerClientType;
        public String peerSipAddress;
    }

    interface OnUserCallLogCallback {
        void onUserCallLogsCreated(List<UserCallLog> callLogs);

        void onUserCallLogsUpdated(List<UserCallLog> callLogs);

        void onUserCallLogsDeleted(List<UserCallLog> callLogs);
    }
}
