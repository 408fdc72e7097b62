package com.evrizo.engine.sdk;

import java.util.List;

public interface DiversionMappingServiceListener {

    void OnQueryDiversionsMapping(DiversionService.DiversionRequestStatus status, OperationResult result);

    void OnSetDiversionsMapping(DiversionService.DiversionRequestStatus status, OperationResult result);

    void OnDiversionsUpdated(List<DiversionMapping> diversions);
}
