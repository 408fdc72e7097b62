package com.evrizo.engine.sdk;

/**
 * The outcome of a request to the server: the HTTP response code and the transfer library's code.
 */
public interface OperationResult {

    int getHttpResponseCode();

    int getCurlCode();
}
