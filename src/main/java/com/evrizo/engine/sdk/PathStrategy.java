package com.evrizo.engine.sdk;

/**
 * The base path for activation queries and uploads.
 */
public interface PathStrategy {

    String getUserPath();
}
