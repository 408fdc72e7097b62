package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.sdk.OperationResult;

public class OperationResultImpl implements OperationResult {

    private final int httpResponseCode;
    private final int curlCode;

    public OperationResultImpl(com.evrizo.engine.OperationResult result) {
        httpResponseCode = result.getHttpResponseCode_();
        curlCode = result.getCurlCode_();
    }

    @Override
    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    @Override
    public int getCurlCode() {
        return curlCode;
    }
}
