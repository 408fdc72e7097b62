package com.evrizo.engine.sdk;

import java.util.List;

public interface DiversionMappingService {

    List<DiversionMapping> GetDiversions();

    void AddDiversionMappingListener(DiversionMappingServiceListener listener);

    void RemoveDiversionMappingListener(DiversionMappingServiceListener listener);

    void QueryDiversions(String serverIp, String ptcpid, String password, String serialNumber);

    void SetDiversions(String accountAddress, String ptcpid, String password, String serialNumber, List<DiversionMapping> diversions);
}
