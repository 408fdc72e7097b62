package com.evrizo.engine.sdk;

public interface DiversionServiceListener {

    void OnSetRequestStatusChanged(DiversionService.DiversionRequestStatus status, OperationResult result);

    void OnGetRequestStatusChanged(DiversionService.DiversionRequestStatus status, OperationResult result);

    void OnDiversionStatusChanged(String diversionNumber);
}
