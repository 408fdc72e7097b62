package com.evrizo.engine.sdk;

public interface Version {

    String GetApiVersion();

    String GetCoreVersion();
}
