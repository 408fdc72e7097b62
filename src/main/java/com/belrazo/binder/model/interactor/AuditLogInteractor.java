package com.belrazo.binder.model.interactor;

import java.util.Map;

public interface AuditLogInteractor extends Interactor {

    void init(AuditLogInteractor.OnAuditLogCallback callback);

    void subscribe();

    void cleanup();

    class AuditLogEvent {
        public int actionId;
        public String binderId;
        public long feedId;
        public Map<String, String> extraInfo;
    }

    interface OnAuditLogCallback {
        void onLogEvent(AuditLogEvent event);
    }
}
